/*
 * A full-width outlined button that only raises the caller-owned confirmResync flag. The resync
 * itself belongs to whoever watches that flag.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Tombol pemicu konfirmasi sinkron ulang. */
@Composable
internal fun LazyItemScope.ResyncButton(confirmResync: MutableState<Boolean>) {
    // Repeated taps write true again, so they change nothing until the caller resets the flag.
    OutlinedButton(onClick = {
        confirmResync.value = true
    }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
        content = MultiKasirScreenSingletons.resyncAllLabel)
}

/*
 * Two equal-width outlined buttons sit side by side. Neither one runs its action: each only sets
 * its caller-owned confirmation flag to true, so the caller can ask the user to confirm before
 * regenerating or stopping the server.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Tombol pemicu konfirmasi regenerasi + hentikan server. */
@Composable
internal fun LazyItemScope.RegenStopButtons(
    confirmRegen: MutableState<Boolean>,
    confirmStopServer: MutableState<Boolean>,
) {
    // The 10 dp spacing is taken out first, and the two weight(1f) buttons then share the
    // remaining width evenly.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // This only ever writes true, so the caller must reset confirmRegen after the confirmation
        // is handled.
        OutlinedButton(
            onClick = { confirmRegen.value = true },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(10.dp),
            content = MultiKasirScreenSingletons.changeCodeLabel
        )
        // Works like the regen button. Its flag is separate, so either confirmation can open
        // without touching the other.
        OutlinedButton(
            onClick = { confirmStopServer.value = true },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(10.dp),
            content = MultiKasirScreenSingletons.stopServerLabel
        )
    }
}

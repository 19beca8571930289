/*
 * Puts ServerStatus inside a Card titled for the server device, passing running state, error state
 * and context straight through.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun LazyItemScope.ServerCard(
    running: State<Boolean>, serverErr: State<String?>, ctx: Context
) {
    Card("Perangkat ini: Server") {
        ServerStatus(running, serverErr, ctx)
    }
}

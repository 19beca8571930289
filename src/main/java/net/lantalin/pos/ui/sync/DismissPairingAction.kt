/*
 * Dismisses a pending pairing prompt by clearing its shared state, leaving settings and the
 * connection untouched.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.runtime.MutableState
import net.lantalin.pos.sync.PairingInfo

internal data class DismissPairingAction(
    val pending: MutableState<Pair<PairingInfo, String>?>
) : () -> Unit {
    override fun invoke() {
        pending.value = null
    }
}

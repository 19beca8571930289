/*
 * Callback object that, once invoked, always switches the shared persenState flag on.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class SetPersenTrueAction(
    private val persenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Repeated calls leave the value true with no further effect.
        persenState.value = true
    }
}

/*
 * Callback object that, once invoked, always switches the shared persenState flag off.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class SetPersenFalseAction(
    private val persenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Composables reading this state recompose after the write.
        persenState.value = false
    }
}

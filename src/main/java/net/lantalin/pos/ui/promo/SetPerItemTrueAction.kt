/*
 * Callback object that, once invoked, always switches the shared perItemState flag on.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class SetPerItemTrueAction(
    private val perItemState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Composables reading this state recompose after the write.
        perItemState.value = true
    }
}

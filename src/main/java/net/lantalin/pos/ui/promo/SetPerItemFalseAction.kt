/*
 * Callback object that, once invoked, always switches the shared perItemState flag off.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class SetPerItemFalseAction(
    private val perItemState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only the state passed at construction is written.
        perItemState.value = false
    }
}

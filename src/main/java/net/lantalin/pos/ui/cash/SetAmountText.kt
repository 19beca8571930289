/*
 * Callback that copies edited amount text into shared state, with no parsing.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class SetAmountText(private val amountText: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        amountText.value = value
    }
}

/*
 * Stores the amount text exactly as typed; SaveVoucherClick keeps only its digits when saving.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class AmountChangeHandler(
    private val amountTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        amountTextState.value = value
    }
}

/*
 * Stores each edit with every non-digit removed, so typing "1.500" leaves "1500".
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState

internal class PaymentDialogAmountFilter(
    private val amountText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        amountText.value = v.filter { it.isDigit() }
    }
}

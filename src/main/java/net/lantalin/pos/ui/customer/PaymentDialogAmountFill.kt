/*
 * Fills the amount text with the selected debt's whole outstanding balance, written as plain
 * decimal digits.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.CustomerDebtRow

internal class PaymentDialogAmountFill(
    private val debt: CustomerDebtRow,
    private val amountText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        amountText.value = debt.outstanding.toString()
    }
}

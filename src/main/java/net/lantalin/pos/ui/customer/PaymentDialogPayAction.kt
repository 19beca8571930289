/*
 * Submits the payment through onPay, capping the amount at the outstanding balance (150000 against
 * 100000 sends 100000) and reading the note only when invoked.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.CustomerDebtRow

internal class PaymentDialogPayAction(
    private val onPay: (amount: Long, note: String) -> Unit,
    private val amount: Long,
    private val debt: CustomerDebtRow,
    private val noteState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onPay(amount.coerceAtMost(debt.outstanding), noteState.value)
    }
}

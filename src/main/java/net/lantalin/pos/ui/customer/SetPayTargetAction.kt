/*
 * Stores the given debt row as the current payment target; payReceivableAndNotify resets this
 * shared state to null after a successful payment.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.CustomerDebtRow

internal class SetPayTargetAction(
    private val d: CustomerDebtRow,
    private val payTarget: MutableState<CustomerDebtRow?>,
) : () -> Unit {
    override fun invoke() {
        payTarget.value = d
    }
}

/*
 * Click handler bound to one payment method. Invoking it passes that method to onDelete.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.PaymentMethodEntity

private class DeletePaymentMethodAction(
    private val onDelete: (PaymentMethodEntity) -> Unit,
    private val method: PaymentMethodEntity,
) : () -> Unit {
    override fun invoke() {
        onDelete(method)
    }
}

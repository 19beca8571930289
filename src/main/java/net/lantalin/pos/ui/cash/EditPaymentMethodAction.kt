/*
 * Click handler bound to one payment method. Invoking it passes that method to onEdit.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.PaymentMethodEntity

private class EditPaymentMethodAction(
    private val onEdit: (PaymentMethodEntity) -> Unit,
    private val method: PaymentMethodEntity,
) : () -> Unit {
    override fun invoke() {
        onEdit(method)
    }
}

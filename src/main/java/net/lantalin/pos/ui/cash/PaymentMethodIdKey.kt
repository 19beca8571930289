/*
 * Lazy list key function that identifies each payment method by its id.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.PaymentMethodEntity

private object PaymentMethodIdKey : (PaymentMethodEntity) -> Any {
    override fun invoke(method: PaymentMethodEntity): Any = method.id
}

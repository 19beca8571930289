/*
 * Bundles one order with its item lines, an optional customer phone and payment records, which
 * default to null and empty.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity

data class Receipt(
    val order: OrderEntity,
    val items: List<OrderItemEntity>,
    val customerPhone: String? = null,
    val payments: List<OrderPaymentEntity> = emptyList()
)

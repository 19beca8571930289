/*
 * Maps an order to its id, the kind of key RiwayatKeyAt expects.
 */
package net.lantalin.pos.ui.report

import net.lantalin.pos.data.db.OrderEntity

internal object RiwayatOrderId : (OrderEntity) -> Any {
    override fun invoke(it: OrderEntity) = it.id
}

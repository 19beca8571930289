/*
 * Looks up the item at an index and returns its key; out-of-range indices throw.
 */
package net.lantalin.pos.ui.report

import net.lantalin.pos.data.db.OrderEntity

internal class RiwayatKeyAt(
    private val key: (OrderEntity) -> Any,
    private val items: List<OrderEntity>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}

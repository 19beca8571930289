/*
 * Maps an index to its item's content type; the index must lie within items.
 */
package net.lantalin.pos.ui.report

import net.lantalin.pos.data.db.OrderEntity

internal class RiwayatContentTypeAt(
    private val contentType: (OrderEntity) -> Any?,
    private val items: List<OrderEntity>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}

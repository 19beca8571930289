/*
 * Holds one purchase line, deriving its total and a cart entity.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity

/** Satu baris belanjaan. */
data class BuyLine(
    val sku: String,
    val productId: String,
    val name: String,
    val unit: String,
    val isi: Double,
    val qty: Double,
    val cost: Long,
) {
    /**
     * Truncates toward zero, e.g. qty 1.5 at cost 333 gives 499.
     */
    val total: Long get() = (qty * cost).toLong()

    /**
     * Discount is always zero here.
     */
    fun asCart(sort: Int) = CartLineEntity(
        id = sku, sku = sku,
        name = name, unit = unit, isi = isi, qty = qty,
        price = cost, diskon = 0L,
        sort = sort,
    )
}

/*
 * Query result row. total is not stored and is recomputed from the three fields on each access.
 */
package net.lantalin.pos.data.db

/** Rincian potongan per sumber: voucher, promo, dan item. [total] = jumlah ketiganya. */
data class DiscountBreakdownRow(val voucher: Long, val promo: Long, val item: Long) {
    val total: Long get() = voucher + promo + item
}

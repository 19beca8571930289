/*
 * Holds the purchase screen's immutable state; totals and cart rows are recomputed from lines on
 * every read.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.StockUnitRow

/** State halaman Pembelian. */
data class BuyUiState(
    val lines: List<BuyLine> = emptyList(),
    val supplierId: String? = null,
    val supplierName: String = "",
    val keyword: String = "",
    val searchResults: List<ProductRow> = emptyList(),
    val searching: Boolean = false,
    val activeSheet: BuySheet = BuySheet.NONE,
    val target: BuyLine? = null,
    val unitOptions: List<ProductRow> = emptyList(),
    val unitsMap: Map<String, List<StockUnitRow>> = emptyMap(),
    val focusSku: String? = null,
    val message: String? = null,
    val saving: Boolean = false,
) {
    /**
     * Adds each line's already truncated total.
     */
    val total: Long get() = lines.sumOf { it.total }
    val itemCount: Int get() = lines.size
    /**
     * Sums fractional quantities first, then truncates: 1.5 plus 2.25 gives 3.
     */
    val qtyTotal: Int get() = lines.sumOf { it.qty }.toInt()
    /**
     * List position becomes each line's sort order, so reordering lines renumbers the cart.
     */
    val cartLines: List<CartLineEntity> get() = lines.mapIndexed { i, l -> l.asCart(i) }
}

/*
 * Returns a product row's sku, widened to Any for generic callers.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal object ProductRowSku : (ProductRow) -> Any {
    override fun invoke(row: ProductRow): Any = row.sku
}

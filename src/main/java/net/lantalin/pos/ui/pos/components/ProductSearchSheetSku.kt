/*
 * Returns a row's sku as its item key and ignores the position index.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal object ProductSearchSheetSku : (Int, ProductRow) -> Any {
    override fun invoke(index: Int, it: ProductRow) = it.sku
}

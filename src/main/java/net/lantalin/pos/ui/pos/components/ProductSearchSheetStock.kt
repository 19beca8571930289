/*
 * Builds a product row's stock label: the word "stok" followed by its quantity formatted by
 * Fmt.qty.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt

internal object ProductSearchSheetStock : (ProductRow) -> String {
    override fun invoke(it: ProductRow) = "stok ${Fmt.qty(it.qty)}"
}

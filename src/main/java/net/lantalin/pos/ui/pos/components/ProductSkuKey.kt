/*
 * Supplies each product's SKU as its grid key; a product with a null SKU gets a null key.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

/** Uses the product SKU as the grid item key. */
internal object ProductSkuKey : Function1<ProductRow, String> {
    override fun invoke(p: ProductRow): String = p.sku
}

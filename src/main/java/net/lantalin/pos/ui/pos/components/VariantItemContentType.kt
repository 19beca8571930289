/*
 * Adapts a per-variant content type function to index input, returning contentType of items at
 * that index, possibly null.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductVariantEntity

internal class VariantItemContentType(
    private val contentType: (item: ProductVariantEntity) -> Any?,
    private val items: List<ProductVariantEntity>,
) : (Int) -> Any?
{
    override fun invoke(index: Int) =
        contentType.invoke(items[index])
}

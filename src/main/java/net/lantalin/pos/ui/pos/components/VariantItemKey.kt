/*
 * Adapts a per-variant key function to index input by reading items; out-of-range indices throw.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductVariantEntity

internal class VariantItemKey(
    private val key: (item: ProductVariantEntity) -> Any,
    private val items: List<ProductVariantEntity>,
) : (Int) -> Any
{
    override fun invoke(index: Int) =
        key.invoke(items[index])
}

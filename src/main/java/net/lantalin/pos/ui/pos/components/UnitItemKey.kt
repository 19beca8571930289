/*
 * Turns an (index, row) key function into an index-only one by looking up items.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class UnitItemKey(
    private val key: (index: Int, item: ProductRow) -> Any,
    private val items: List<ProductRow>,
) : (Int) -> Any
{
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}

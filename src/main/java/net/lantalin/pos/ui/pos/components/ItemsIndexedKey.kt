/*
 * Turns a key function that takes an index and a row into an index-only key lookup.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class ItemsIndexedKey(
    private val key: (Int, ProductRow) -> Any,
    private val items: List<ProductRow>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}

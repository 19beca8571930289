/*
 * Gives every index a null content type, and the row lookup still throws for an index outside the
 * list.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class ItemsIndexedContentType(
    private val items: List<ProductRow>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The item is only looked up; rows have no content type.
        items[i]
        return null
    }
}

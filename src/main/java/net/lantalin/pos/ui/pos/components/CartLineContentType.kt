/*
 * Reports a null content type for every cart row, so all rows count as one type.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.CartLineEntity

internal class CartLineContentType(
    private val items: List<CartLineEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // All cart rows share the same content type
        return null
    }
}

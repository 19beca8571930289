/*
 * Turns a list position into a key by passing it and items[index] to the wrapped key function.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.CartLineEntity

internal class CartLineKeyAt(
    private val key: (Int, CartLineEntity) -> Any,
    private val items: List<CartLineEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

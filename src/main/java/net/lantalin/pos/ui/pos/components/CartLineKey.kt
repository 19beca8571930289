/*
 * Keys each cart row by its id alone, ignoring its position.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.CartLineEntity

internal object CartLineKey : (Int, CartLineEntity) -> Any {
    override fun invoke(index: Int, item: CartLineEntity): Any = item.id
}

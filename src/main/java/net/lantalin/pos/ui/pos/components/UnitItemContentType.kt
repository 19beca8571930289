/*
 * Gives every index a null content type; an index outside items still throws.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class UnitItemContentType(
    private val items: List<ProductRow>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

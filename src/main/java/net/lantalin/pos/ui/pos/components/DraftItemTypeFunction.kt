/*
 * Gives every draft in the list the same null content type.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.DraftEntity

class DraftItemTypeFunction(private val items: List<DraftEntity>) : (Int) -> Any? {
    /**
     * An index outside items still throws from the list read.
     */
    override fun invoke(index: Int): Any? {
        // The item is read but every entry shares the same (null) content type.
        items[index]
        return null
    }
}

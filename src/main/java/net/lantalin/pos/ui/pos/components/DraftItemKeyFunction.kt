/*
 * Turns an (index, draft) key function into an index-only one by fetching items[index].
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.DraftEntity

class DraftItemKeyFunction(
    private val key: (Int, DraftEntity) -> Any,
    private val items: List<DraftEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

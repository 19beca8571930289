/*
 * Turns an item key function into an index key over items.
 */
package net.lantalin.pos.ui.retur

import net.lantalin.pos.data.db.ReturnEntity

internal class ReturItemKeyAt(private val key: (ReturnEntity) -> Any, private val items: List<ReturnEntity>) :
    (Int) -> Any { override fun invoke(i: Int) = key(items[i]) }

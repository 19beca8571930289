/*
 * Turns an item key function into an index key over items.
 */
package net.lantalin.pos.ui.retur

private class ReturItemKeyAt(private val key: (Any?) -> Any, private val items: List<*>) :
    (Int) -> Any { override fun invoke(i: Int) = key(items[i]) }

/*
 * Adapts a per-item key function into an index-based lookup over the items list.
 */
package net.lantalin.pos.ui.customer

class ItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}

/*
 * Adapts a per-item key function into an index-based lookup over the items list.
 */
package net.lantalin.pos.ui.customer

class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}

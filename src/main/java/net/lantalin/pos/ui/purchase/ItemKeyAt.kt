/*
 * Turns a per-item key function into an index lookup; out-of-range indexes throw.
 */
package net.lantalin.pos.ui.purchase

class ItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}

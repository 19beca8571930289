/*
 * Like an index-to-key lookup, but key also receives the index itself.
 */
package net.lantalin.pos.ui.pos.components

internal class IndexedItemKeyAt<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

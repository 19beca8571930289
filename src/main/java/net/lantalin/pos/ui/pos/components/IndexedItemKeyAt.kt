/*
 * Like an index-to-key lookup, but key also receives the index itself.
 */
package net.lantalin.pos.ui.pos.components

private class IndexedItemKeyAt(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

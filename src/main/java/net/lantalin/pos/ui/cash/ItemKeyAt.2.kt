/*
 * Turns an index into the key of the item at that index in items.
 */
package net.lantalin.pos.ui.cash

private class NonNullItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

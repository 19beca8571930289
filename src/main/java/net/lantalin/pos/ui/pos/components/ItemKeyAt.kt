/*
 * Converts an index to the key of the item stored there.
 */
package net.lantalin.pos.ui.pos.components

internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

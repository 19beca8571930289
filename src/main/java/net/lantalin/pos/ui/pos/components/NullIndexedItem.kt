/*
 * Yields null for every valid index of items, keeping the list's bounds checking.
 */
package net.lantalin.pos.ui.pos.components

internal class NullIndexedItem(
    private val items: List<Any>,
) : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? {
        // Accessed only so an out-of-range index still fails
        items[index]
        return null
    }
}

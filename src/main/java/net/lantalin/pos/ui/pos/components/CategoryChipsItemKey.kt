/*
 * Adapts a per-item key function into the index-based form that lazy lists call.
 */
package net.lantalin.pos.ui.pos.components

/** Maps a list index to the key of the category at that position. */
class CategoryChipsItemKey<T>(
    val key: Function1<T, Any>,
    val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

/*
 * Adapts a per-product key function into the index-based form that a lazy grid calls.
 */
package net.lantalin.pos.ui.pos.components

/** Maps a grid index to the key of the product at that position. */
class RestoMenuGridItemKey<T>(
    val key: Function1<T, Any>,
    val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

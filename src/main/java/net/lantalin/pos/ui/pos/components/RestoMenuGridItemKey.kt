/*
 * Adapts a per-product key function into the index-based form that a lazy grid calls.
 */
package net.lantalin.pos.ui.pos.components

/** Maps a grid index to the key of the product at that position. */
class RestoMenuGridItemKey(
    val key: Function1<Any, Any>,
    val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

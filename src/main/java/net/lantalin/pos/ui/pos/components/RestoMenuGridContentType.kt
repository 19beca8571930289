/*
 * Adapts a per-product content-type function to index lookups, passing any null result straight
 * through.
 */
package net.lantalin.pos.ui.pos.components

/** Maps a grid index to the content type of the product at that position. */
class RestoMenuGridContentType<T>(
    val contentType: Function1<T, Any?>,
    val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

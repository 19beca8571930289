/*
 * Gives the content type, possibly null, of the item at an index.
 */
package net.lantalin.pos.ui.pos.components

internal class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

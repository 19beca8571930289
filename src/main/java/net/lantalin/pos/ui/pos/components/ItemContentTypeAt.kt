/*
 * Gives the content type, possibly null, of the item at an index.
 */
package net.lantalin.pos.ui.pos.components

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

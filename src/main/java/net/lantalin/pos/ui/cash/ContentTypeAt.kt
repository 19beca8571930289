/*
 * Turns an index into the content type of the item at that index in items, which may be null.
 */
package net.lantalin.pos.ui.cash

private class ContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

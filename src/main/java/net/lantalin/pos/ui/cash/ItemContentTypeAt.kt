/*
 * Resolves an index to its item, then to that item's content type.
 */
package net.lantalin.pos.ui.cash

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}

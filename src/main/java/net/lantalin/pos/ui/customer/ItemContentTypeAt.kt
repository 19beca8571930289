/*
 * Adapts a per-item content-type function into an index-based lookup over the items list.
 */
package net.lantalin.pos.ui.customer

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}

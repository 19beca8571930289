/*
 * Adapts a per-item content-type function into an index-based lookup over the items list.
 */
package net.lantalin.pos.ui.customer

class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}

/*
 * Applies the content-type function to items[i], letting callers ask by index.
 */
package net.lantalin.pos.ui.purchase

class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}

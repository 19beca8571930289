/*
 * Returns the content type for the item at index i; i must be within items' bounds.
 */
package net.lantalin.pos.ui.promo

private class PromoBxgyScreenContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}

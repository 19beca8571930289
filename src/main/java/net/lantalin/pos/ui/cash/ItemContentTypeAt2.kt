/*
 * Same index-to-content-type lookup as ItemContentTypeAt; an out-of-range index throws.
 */
package net.lantalin.pos.ui.cash

private class ItemContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}

/*
 * Looks up an item's content type by index; an index past the end of the list throws.
 */
package net.lantalin.pos.ui.promo

private class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

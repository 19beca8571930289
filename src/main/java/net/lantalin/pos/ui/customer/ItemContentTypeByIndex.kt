/*
 * Resolves an index's content type by passing items[i] to contentType; an index outside items
 * throws.
 */
package net.lantalin.pos.ui.customer

internal class ItemContentTypeByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

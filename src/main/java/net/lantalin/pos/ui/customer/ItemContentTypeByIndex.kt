/*
 * Resolves an index's content type by passing items[i] to contentType; an index outside items
 * throws.
 */
package net.lantalin.pos.ui.customer

private class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = contentType(items[i])
}

/*
 * Turns a list position into a content type by applying the given function to the item at that
 * index.
 */
package net.lantalin.pos.ui.supplier

class SupplierItemContentTypeLookup<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // For example, with SupplierItemsNullContentType as the function, index 0 and every other valid
        // index yield null.
        return contentType.invoke(items[index])
    }
}

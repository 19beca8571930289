/*
 * Turns a list position into a key by applying the key function to the item at that index.
 */
package net.lantalin.pos.ui.supplier

class SupplierItemKeyLookup<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key.invoke(items[index])
    }
}

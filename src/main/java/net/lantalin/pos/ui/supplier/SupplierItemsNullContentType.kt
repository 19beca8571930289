/*
 * Ignores its argument and always yields null, for any item, including a null one.
 */
package net.lantalin.pos.ui.supplier

// Default content type for list items: none.
object SupplierItemsNullContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}

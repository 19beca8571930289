/*
 * Maps every item to null, so all items share one content type.
 */
package net.lantalin.pos.ui.purchase

/** Default content type for lazy list items: none. */
object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

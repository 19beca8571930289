/*
 * Ignores the item it is given and always returns null.
 */
package net.lantalin.pos.ui.stock

// Default content type for list items: none.
object NullContentType : (Any?) -> Nothing? {

    override fun invoke(o: Any?): Nothing? = null
}

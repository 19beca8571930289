/*
 * A content-type function that returns null for every item, whatever its type.
 */
package net.lantalin.pos.ui.customer

object NullContentType : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        return null
    }
}

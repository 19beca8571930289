/*
 * A content-type function that returns null for every item, so no item gets a distinct type.
 */
package net.lantalin.pos.ui.home

object MenuListDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Gives every item a null content type, so all share one type.
 */
package net.lantalin.pos.ui.cash

private object ItemNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

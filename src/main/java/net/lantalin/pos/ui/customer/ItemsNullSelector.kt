/*
 * Returns null for any item and ignores its argument.
 */
package net.lantalin.pos.ui.customer

internal object ItemsNullSelector : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? = null
}

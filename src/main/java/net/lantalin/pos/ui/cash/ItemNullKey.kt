/*
 * Returns null for any item, leaving lazy lists on position-based keys.
 */
package net.lantalin.pos.ui.cash

private object ItemNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

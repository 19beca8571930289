/*
 * A key function that returns null for every item, whatever its type.
 */
package net.lantalin.pos.ui.customer

object NullItemKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        return null
    }
}

/*
 * A function that ignores its argument and always returns null.
 */
package net.lantalin.pos.ui.pos.components

internal object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}

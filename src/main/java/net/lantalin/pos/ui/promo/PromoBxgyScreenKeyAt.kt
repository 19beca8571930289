/*
 * Returns the key for the item at index i; i must be within items' bounds.
 */
package net.lantalin.pos.ui.promo

private class PromoBxgyScreenKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}

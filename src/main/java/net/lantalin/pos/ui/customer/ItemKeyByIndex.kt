/*
 * Looks up items[i] and applies key to it; an index outside items throws.
 */
package net.lantalin.pos.ui.customer

internal class ItemKeyByIndex<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

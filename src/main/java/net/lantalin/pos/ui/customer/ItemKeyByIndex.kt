/*
 * Looks up items[i] and applies key to it; an index outside items throws.
 */
package net.lantalin.pos.ui.customer

private class ItemKeyByIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

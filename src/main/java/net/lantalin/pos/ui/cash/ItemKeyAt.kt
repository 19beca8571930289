/*
 * Looks up items[idx] and applies key; an out-of-range index throws.
 */
package net.lantalin.pos.ui.cash

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}

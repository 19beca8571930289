/*
 * Same index-to-key lookup as ItemKeyAt, over its own items list.
 */
package net.lantalin.pos.ui.cash

private class ItemKeyAt2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}

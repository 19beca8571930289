/*
 * Returns null for every item, so all items share one content type.
 */
package net.lantalin.pos.ui.cash

private object NoItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

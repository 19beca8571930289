/*
 * Maps an index to its item's content type by applying contentType to items[index]; index must be
 * within items.
 */
package net.lantalin.pos.ui.home

class MenuListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

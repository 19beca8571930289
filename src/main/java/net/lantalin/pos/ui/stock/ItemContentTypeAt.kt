/*
 * Applies contentType to items[i], the same index-to-item lookup that ItemKeyAt does for keys.
 */
package net.lantalin.pos.ui.stock

// Maps a list index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override operator fun invoke(i: Int): Any? = contentType(items[i])
}

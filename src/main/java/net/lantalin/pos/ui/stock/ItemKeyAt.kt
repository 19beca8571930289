/*
 * Looks up items[i] and passes it to key, so an index outside items throws.
 */
package net.lantalin.pos.ui.stock

// Maps a list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override operator fun invoke(i: Int): Any? = key(items[i])
}

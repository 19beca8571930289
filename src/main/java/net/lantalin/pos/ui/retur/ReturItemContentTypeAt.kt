/*
 * Turns an item content-type function into an index lookup over items.
 */
package net.lantalin.pos.ui.retur

internal class ReturItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) :
    (Int) -> Any? { override fun invoke(i: Int) = contentType(items[i]) }

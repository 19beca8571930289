/*
 * Adapts an item-based content-type function into a function that takes a list index instead.
 */
package net.lantalin.pos.ui.purchase

import kotlin.jvm.internal.Lambda

class PurchaseHistoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * An index outside the bounds of items throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

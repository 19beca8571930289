/*
 * Adapts an item-based key function into a function that takes a list index instead.
 */
package net.lantalin.pos.ui.purchase

import kotlin.jvm.internal.Lambda

class PurchaseHistoryItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * An index outside the bounds of items throws before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

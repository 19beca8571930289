/*
 * Binds one product row to the increment callback, so a no-argument call passes that row to onInc.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class ProductSearchIncrement (
    private val onInc: (ProductRow) -> Unit,
    private val row: ProductRow,
) : () -> Unit {
    override fun invoke() {
        onInc(row)
    }
}

/*
 * Binds one product row to the decrement callback, so a no-argument call passes that row to onDec.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class ProductSearchDecrement (
    private val onDec: (ProductRow) -> Unit,
    private val row: ProductRow,
) : () -> Unit {
    override fun invoke() {
        onDec(row)
    }
}

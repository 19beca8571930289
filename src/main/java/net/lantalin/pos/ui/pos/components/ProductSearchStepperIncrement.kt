/*
 * Binds a fixed row to onInc, so the increment fires with that row whenever this is invoked.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class ProductSearchStepperIncrement (
    private val onInc: (ProductRow) -> Unit,
    private val row: ProductRow,
) : () -> Unit {
    override fun invoke() {
        onInc(row)
    }
}

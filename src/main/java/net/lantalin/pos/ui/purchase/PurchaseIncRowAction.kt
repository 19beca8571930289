/*
 * Forwards the whole tapped product row to the view model's incRow.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.ProductRow

internal class PurchaseIncRowAction(
    private val vm: PurchasePosViewModel,
) : Function1<ProductRow, Unit> {
    override fun invoke(it: ProductRow) {
        vm.incRow(it)
    }
}

/*
 * Passes the product row unchanged to the view model's chooseUnit.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.ProductRow

internal class PurchaseChooseUnitAction(
    private val vm: PurchasePosViewModel,
) : Function1<ProductRow, Unit> {
    override fun invoke(it: ProductRow) {
        vm.chooseUnit(it)
    }
}

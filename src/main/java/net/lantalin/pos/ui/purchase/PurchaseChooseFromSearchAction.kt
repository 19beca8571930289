/*
 * Forwards a chosen product row to the view model's chooseFromSearch, adding no logic.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.ProductRow

internal class PurchaseChooseFromSearchAction(
    private val vm: PurchasePosViewModel,
) : Function1<ProductRow, Unit> {
    override fun invoke(it: ProductRow) {
        vm.chooseFromSearch(it)
    }
}

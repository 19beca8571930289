/*
 * Decrements by passing only the row's sku, whereas the increment action passes the whole row.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.ProductRow

internal class PurchaseDecRowAction(
    private val vm: PurchasePosViewModel,
) : Function1<ProductRow, Unit> {
    override fun invoke(it: ProductRow) {
        vm.decRow(it.sku)
    }
}

/*
 * Callback that, unlike IncRow, passes only the product row's sku to decRow, not the whole row.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.ProductRow

class DecRow(private val vm: PosViewModel) : (ProductRow) -> Unit {
    override fun invoke(it: ProductRow) {
        vm.decRow(it.sku)
    }
}

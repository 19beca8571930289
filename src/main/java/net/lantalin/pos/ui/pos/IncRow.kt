/*
 * Callback that passes the whole product row to the view model's incRow.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.ProductRow

class IncRow(private val vm: PosViewModel) : (ProductRow) -> Unit {
    override fun invoke(it: ProductRow) {
        vm.incRow(it)
    }
}

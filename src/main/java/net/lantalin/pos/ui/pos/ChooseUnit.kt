/*
 * Callback that hands the given product row to the view model's chooseUnit.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.ProductRow

class ChooseUnit(private val vm: PosViewModel) : (ProductRow) -> Unit {
    override fun invoke(it: ProductRow) {
        vm.chooseUnit(it)
    }
}

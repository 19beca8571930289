/*
 * Callback that hands a product row picked from search results to PosViewModel.chooseFromSearch.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.ProductRow

internal class ChooseFromSearchAction(private val vm: PosViewModel) : (ProductRow) -> Unit {
    override fun invoke(it: ProductRow) {
        vm.chooseFromSearch(it)
    }
}

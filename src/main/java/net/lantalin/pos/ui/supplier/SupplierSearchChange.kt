/*
 * Each change stores the text in the query state and then calls the view model's search with that
 * same text.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

internal class SupplierSearchChange(
    private val vm: SupplierViewModel,
    private val queryState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        queryState.value = it
        vm.search(it)
    }
}

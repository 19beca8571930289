/*
 * Renders the stock list's inline search field, bound to the shared query state.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchFieldItem(
    private val queryState: MutableState<String>,
    private val vm: StockViewModel
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each keystroke stores the text and then calls vm.search with the full current text, with
        // no debounce here.
        SearchFieldInline(
            value = queryState.value,
            onChange = {
                queryState.value = it
                vm.search(it)
            }
        )
    }
}

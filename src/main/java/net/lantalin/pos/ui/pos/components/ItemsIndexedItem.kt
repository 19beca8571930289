/*
 * Draws one lazy-list entry by index. It looks up the row and its stock label, then passes them,
 * onInc for that row, the selection flag and a ProductRowContent built from the same callbacks to
 * ProductResultRow.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.ProductRow

internal class ItemsIndexedItem(
    private val items: List<ProductRow>,
    private val stokText: (ProductRow) -> String,
    private val onInc: (ProductRow) -> Unit,
    private val selectedIndex: MutableState<Int>,
    private val onInfo: ((ProductRow) -> Unit)?,
    private val qtyOf: (ProductRow) -> Double,
    private val onDec: (ProductRow) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val row = items[i]
        val stockLabel = stokText(row)
        // Selection is compared by position, not product, and reading the state here recomposes
        // the entry when selection moves.
        val isSelected = i == selectedIndex.value
        ProductResultRow(
            row,
            stockLabel,
            ProductSearchIncrement(onInc, row),
            isSelected,
            { ProductRowContent(onInfo, row, qtyOf, onInc, onDec)() },
        )
    }
}

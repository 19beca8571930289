/*
 * Draws one catalog entry by index: the ProductRow at that position becomes a ProductResultRow
 * whose tap and plus button both call onInc, with a QtyStepper trailing it.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.ui.common.QtyStepper

internal class CatalogListItemContent(
    private val items: List<ProductRow>,
    private val stokText: (ProductRow) -> String,
    private val onInc: (ProductRow) -> Unit,
    private val qtyOf: (ProductRow) -> Double,
    private val onDec: (ProductRow) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // An index outside items throws, so i must stay below items.size.
        val row = items[i]
        ProductResultRow(
            row = row,
            stokText = stokText(row),
            onClick = { onInc(row) },
            trailing = {
                QtyStepper(
                    qty = qtyOf(row),
                    onInc = { onInc(row) },
                    onDec = { onDec(row) },
                )
            },
        )
    }
}

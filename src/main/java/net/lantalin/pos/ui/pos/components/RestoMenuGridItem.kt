/*
 * Renders the menu grid cell at a given index by handing its product to MenuCard. The cell's
 * quantity is read from qtyOf each time the cell composes.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import net.lantalin.pos.data.db.ProductRow

/** Renders one product cell of the menu grid with its current quantity. */
class RestoMenuGridItem(
    private val items: List<ProductRow>,
    private val qtyOf: (ProductRow) -> Double,
    private val onInc: (ProductRow) -> Unit,
    private val onDec: (ProductRow) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val product = items[index]
        // Each lambda captures this product, so MenuCard's buttons need no index and always act on
        // the row they display.
        MenuCard(
            row = product,
            qty = qtyOf(product),
            onInc = { onInc(product) },
            onDec = { onDec(product) }
        )
    }
}

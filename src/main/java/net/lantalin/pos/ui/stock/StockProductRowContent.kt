/*
 * Draws one stock product as a card, passing in that product's units from the shared map and an
 * adjust action bound to the shared adjust target.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.StockProductRow
import net.lantalin.pos.data.db.StockUnitRow

class StockProductRowContent(private val unitsByProduct: State<Map<String, List<StockUnitRow>>>, private val adjustTarget: MutableState<StockProductRow?>) {
    @Composable
    operator fun invoke(row: StockProductRow) {
        // Reading the state here recomposes the card when the map changes, and a product with no
        // entry gets an empty unit list.
        StockProductCard(row, unitsByProduct.value[row.id].orEmpty()) {
            StokProdukScreenAdjust(row, adjustTarget)
        }
    }
}

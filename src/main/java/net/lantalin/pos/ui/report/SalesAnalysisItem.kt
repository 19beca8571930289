/*
 * Renders the "Analisa Penjualan" section: both states are handed on unread to
 * SalesAnalysisContent inside a titled Section, so their values are read there rather than here.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.CategorySalesRow
import net.lantalin.pos.data.db.TopProductRow

/** Item LazyColumn "Analisa Penjualan" (kategori + produk). */
internal class SalesAnalysisItem(
    private val cats: State<List<CategorySalesRow>>,
    private val top: State<List<TopProductRow>>
) {
    @Composable
    operator fun invoke() {
        Section("Analisa Penjualan") {
            SalesBreakdown(cats, top)
        }
    }
}

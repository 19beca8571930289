/*
 * Emits one card per top-product row into a LazyColumn scope, reading the rows from State when
 * invoked.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.TopProductRow

internal class ProdukTerlarisItems(
    private val rows: State<List<TopProductRow>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Lazy-list keys must be unique, so each product name may appear only once in the data.
        val data = rows.value
        // Items are keyed by product name; the card shows a 1-based rank.
        lazyColumn.itemsIndexed(data, key = { _, r -> r.name }) { i, row ->
            TopProductCard(i + 1, row)
        }
    }
}

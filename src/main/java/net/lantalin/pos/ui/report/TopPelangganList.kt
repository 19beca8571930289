/*
 * Adds one lazy item per top-customer row, ranking cards from 1 and keying each by name plus last
 * order.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.TopCustomerRow

internal class TopPelangganList(
    private val rows: State<List<TopCustomerRow>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once, so count, keys and cards all come from the same snapshot.
        val list = rows.value
        lazyColumn.items(
            count = list.size,
            key = { i -> list[i].customerName + list[i].lastOrder },
        ) { i -> TopCustomerCard(i + 1, list[i]) }
    }
}

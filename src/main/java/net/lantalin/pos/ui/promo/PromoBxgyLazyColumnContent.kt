/*
 * Builds the rows of a lazy list of discounts, one ComboRowCard per DiscountRow. Invoking it with
 * a LazyListScope reads the current list from State. Each card's callbacks then either call onEdit
 * with the row id, set the row's status through the view model, or store the row id in the shared
 * delete state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import net.lantalin.pos.data.db.DiscountRow

internal class PromoBxgyLazyColumnContent(
    private val listState: State<List<DiscountRow>>,
    private val onEdit: (String) -> Unit,
    private val vm: PromoViewModel,
    private val deleteIdState: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The State is read on every invoke, so each build of the list uses the current rows.
        val list = listState.value
        // Rows are keyed by id, so each card keeps its remembered callbacks when rows move. Two
        // rows with the same id make the lazy list throw.
        lazyColumn.items(
            items = list,
            key = PromoBxgyScreenIdSelector,
        ) { row ->
            // A null end date is shown as the open-ended label, so the date line is always the
            // start, a dash, then the end or that label.
            val end = row.end?.let { " – $it" } ?: " – tanpa batas"
            ComboRowCard(
                name = row.name,
                dateLine = "${row.start}$end",
                active = row.status == 1,
                sub = "Beli → gratis · ${row.groupCount} grup",
                onEdit = remember(onEdit, row) { PromoBxgyScreenEditAction(onEdit, row) },
                onToggle = PromoBxgyScreenToggle(vm, row),
                onDelete = remember(row) { PromoBxgyScreenDeleteAction(row, deleteIdState) },
            )
        }
    }
}

/*
 * Renders each tebus promo DiscountRow as a ComboRowCard inside a lazy list, routing edit clicks
 * to onEdit, active toggles to the view model, and delete requests into the shared pending-delete
 * id state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import net.lantalin.pos.data.db.DiscountRow

/**
 * LazyList content for the tebus promo list: one card per discount row.
 */
internal class PromoTebusLazyListContent(
    private val listState: State<List<DiscountRow>>,
    private val onEdit: (String) -> Unit,
    private val vm: PromoViewModel,
    private val deleteIdState: MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // Items are keyed by row id, so ids must be unique within the list.
        lazyListScope.items(listState.value, key = { row -> row.id }) { row ->
            val end = row.end
            // The flag argument is true only when status equals 1.
            ComboRowCard(
                row.name,
                (row.start +
                        (if (end == null) " – tanpa batas"
                        else " – $end")),
                row.status == 1,
                "${row.itemCount} produk syarat · ${row.groupCount} grup",
                remember(onEdit, row) { { onEdit(row.id) } },
                { active: Boolean -> vm.toggle(row.id, active) },
                // Marks the row as pending deletion (confirmation is shown by the screen)
                remember(row) { { deleteIdState.value = row.id } },
            )
        }
    }
}

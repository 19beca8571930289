/*
 * Fills a lazy list with one card per discount row, keyed by the row id. Tapping a card passes the
 * id to onEdit, and the toggle goes to vm.toggle. Delete only records the id in deleteId instead
 * of deleting right away.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.lazy.LazyListScope
import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonQtyListContent(
    private val list: List<DiscountRow>,
    private val onEdit: (String) -> Unit,
    private val vm: PromoViewModel,
    private val deleteId: androidx.compose.runtime.MutableState<String?>
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
  override fun invoke(lazyColumn: LazyListScope) {
    lazyColumn.items(list.size, key = { idx -> list[idx].id }) { idx ->
      val row = list[idx]
      DiscountRowCard(row, onClick = { onEdit(row.id) }, onToggle = { vm.toggle(row.id, it) },
          onDelete = { deleteId.value = row.id })
    }
  }
}

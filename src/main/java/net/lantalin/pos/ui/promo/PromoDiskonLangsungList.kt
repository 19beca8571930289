/*
 * Renders the discount list into a lazy column. Rows are read once per invoke from the list
 * state, and that one rows list feeds the key, content-type and item lambdas, so all three look
 * up the same row for a given index.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonLangsungList(
    private val list: State<List<DiscountRow>>,
    private val onEdit: (String) -> Unit,
    private val vm: PromoViewModel,
    private val deleteId: MutableState<String?>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
  override fun invoke(lazyColumn: LazyListScope) {
        val rows = list.value
        // Count is rows.size, so every index handed to the three lambdas lies inside rows.
        lazyColumn.items(
          count = rows.size,
          key = net.lantalin.pos.ui.promo.PromoDiskonLangsungKeyOf(net.lantalin.pos.ui.promo.PromoDiskonLangsungIdKey, rows),
          contentType = net.lantalin.pos.ui.promo.PromoDiskonLangsungContentTypeOf(net.lantalin.pos.ui.promo.PromoDiskonLangsungNoContentType, rows),
          itemContent = net.lantalin.pos.ui.promo.PromoDiskonLangsungItem(rows, onEdit, vm, deleteId),
        )
      }
}

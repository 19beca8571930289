/*
 * Builds the per-index content of the discount list, showing the row at that index in
 * DiscountRowCard with edit, toggle and delete handlers bound to it.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.lantalin.pos.data.db.DiscountRow

internal fun PromoDiskonLangsungItem(
    rows: List<DiscountRow>,
    onEdit: (String) -> Unit,
    vm: PromoViewModel,
    deleteId: MutableState<String?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
        val row = rows[index]
        net.lantalin.pos.ui.promo.DiscountRowCard(
          row,
          remember(onEdit, row) { net.lantalin.pos.ui.promo.PromoDiskonLangsungEditClick(onEdit, row) },
          net.lantalin.pos.ui.promo.PromoDiskonLangsungToggle(vm, row),
          remember(row) { net.lantalin.pos.ui.promo.PromoDiskonLangsungDeleteClick(row, deleteId) },
        )
      }

/*
 * Delete click handler holding one row and the shared deleteId state; each call stores the row id in deleteId.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonLangsungDeleteClick(
    private val row: DiscountRow,
    private val deleteId: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
          // Marks this row as the one pending deletion.
          deleteId.value = row.id
        }
}

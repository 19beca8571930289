/*
 * Click handler that passes the bound discount row's id to the onEdit callback.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonLangsungEditClick(
    private val onEdit: (String) -> Unit,
    private val row: DiscountRow,
) : () -> Unit {
  override fun invoke() {
          onEdit(row.id)
        }
}

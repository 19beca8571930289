/*
 * Switch handler that forwards the new checked value, with the bound row's id, to the view model's
 * toggle.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonLangsungToggle(
    private val vm: PromoViewModel,
    private val row: DiscountRow,
) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
          vm.toggle(row.id, it)
        }
}

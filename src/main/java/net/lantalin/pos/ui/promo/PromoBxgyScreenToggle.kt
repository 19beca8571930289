/*
 * Forwards the switch's new enabled value, together with this row's id, to vm.toggle.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal class PromoBxgyScreenToggle(private val vm: PromoViewModel, private val row: DiscountRow) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { vm.toggle(row.id, it) }
}

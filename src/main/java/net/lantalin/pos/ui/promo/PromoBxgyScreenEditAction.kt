/*
 * When invoked, passes this row's id to onEdit, so the caller decides what editing means.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal class PromoBxgyScreenEditAction(private val onEdit: (String) -> Unit, private val row: DiscountRow) : () -> Unit {
    override fun invoke() { onEdit(row.id) }
}

/*
 * Maps a discount row to its id, for use as a list item key.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal object PromoBxgyScreenIdSelector : (DiscountRow) -> Any {
    override fun invoke(row: DiscountRow) = row.id
}

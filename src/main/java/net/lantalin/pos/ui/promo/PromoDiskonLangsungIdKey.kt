/*
 * Maps a discount row to its id, used as the row's lazy-list key.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal object PromoDiskonLangsungIdKey : (DiscountRow) -> Any {
  override fun invoke(it: DiscountRow): Any {
        return it.id
}}

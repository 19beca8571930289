/*
 * Turns a per-row key function into an index-based one by looking up rows[index] first.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonLangsungKeyOf(
    private val key: (DiscountRow) -> Any,
    private val rows: List<DiscountRow>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
        return key(rows[index])
}}

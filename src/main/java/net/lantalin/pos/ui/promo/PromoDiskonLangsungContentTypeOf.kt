/*
 * Turns a per-row content-type function into an index-based one, looking up rows[index] and
 * passing that row through.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.DiscountRow

internal class PromoDiskonLangsungContentTypeOf(
    private val contentType: (DiscountRow) -> Any?,
    private val rows: List<DiscountRow>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
        return contentType(rows[index])
}}

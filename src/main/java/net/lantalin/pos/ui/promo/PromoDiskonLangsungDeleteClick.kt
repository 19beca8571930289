/*
 * Delete click handler holding one row and the shared deleteId state; each call passes both to
 * promoDiskonLangsungScreenLambda5.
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
          net.lantalin.pos.ui.promo.promoDiskonLangsungScreenLambda5(deleteId, row.id)
        }
}

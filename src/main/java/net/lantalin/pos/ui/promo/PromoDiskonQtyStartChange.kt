/*
 * Text-change handler that hands each new start value, with the start state, to
 * promoDiskonQtyFormScreenLambda69.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonQtyStartChange(
    private val start: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
          net.lantalin.pos.ui.promo.promoDiskonQtyFormScreenLambda69(start, it)
        }
}

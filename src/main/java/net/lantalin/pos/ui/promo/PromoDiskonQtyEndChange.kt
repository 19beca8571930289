/*
 * Text-change handler that hands each new end value, with the end state, to
 * promoDiskonQtyFormScreenLambda72.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonQtyEndChange(
    private val end: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
          net.lantalin.pos.ui.promo.promoDiskonQtyFormScreenLambda72(end, it)
        }
}

/*
 * Text-change handler that hands each new name value, with the name state, to
 * promoDiskonQtyFormScreenLambda66.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonQtyNameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
          net.lantalin.pos.ui.promo.promoDiskonQtyFormScreenLambda66(name, it)
        }
}

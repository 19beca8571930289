/*
 * Text-change handler that stores each new start value in the start state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonQtyStartChange(
    private val start: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
          start.value = it
        }
}

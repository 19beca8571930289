/*
 * Text-change handler that stores each new end value in the end state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonQtyEndChange(
    private val end: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
          end.value = it
        }
}

/*
 * Text-change handler that stores each new name value in the name state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonQtyNameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
          name.value = it
        }
}

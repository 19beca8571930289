/*
 * Writes each toggle value passed to it straight into the shared enabled state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

class LoyaltyEnabledSetter(private val enabled: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        enabled.value = value
    }
}

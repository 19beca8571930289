/*
 * Callback for a text field that writes each new end-date string into the shared end state.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoTebusEndSetter(
    private val endState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        endState.value = it
    }
}

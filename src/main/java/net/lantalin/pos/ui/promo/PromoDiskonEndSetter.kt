/*
 * A function object that stores each new end string in the shared MutableState.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonEndSetter(
    private val endDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        endDelegate.value = value
    }
}

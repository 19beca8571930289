/*
 * A function object that stores each new start string in the shared MutableState.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonStartSetter(
    private val start: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        start.value = value
    }
}

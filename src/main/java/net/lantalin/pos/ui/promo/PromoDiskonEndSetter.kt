/*
 * A function object that stores each new end string in the shared MutableState.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonEndSetter(
    private val end: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        end.value = value
    }
}

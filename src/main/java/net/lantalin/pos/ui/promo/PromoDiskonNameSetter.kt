/*
 * A function object that stores each new name string in the shared MutableState.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonNameSetter(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}

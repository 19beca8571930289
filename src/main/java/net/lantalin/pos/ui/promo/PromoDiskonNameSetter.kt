/*
 * A function object that stores each new name string in the shared MutableState.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class PromoDiskonNameSetter(
    private val nameDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameDelegate.value = value
    }
}

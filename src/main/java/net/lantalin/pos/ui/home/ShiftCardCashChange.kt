/*
 * Stores every edit into cashText as typed, and digits are filtered only when the prompt is
 * confirmed.
 */
package net.lantalin.pos.ui.home

import androidx.compose.runtime.MutableState

internal class ShiftCardCashChange(
    private val cashText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        cashText.value = text
    }
}

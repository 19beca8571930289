/*
 * A text-change callback for the clear PIN field that stores a cleaned PIN and removes any shown
 * error.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState

/** Filter input PIN kosongkan: hanya digit, max 6, dan bersihkan error. */
internal class ClearPinInputHandler(
    private val clearPin: MutableState<String>,
    private val clearErr: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(v: String) {
        // Digits are filtered first and then capped, so "12a3-4567" keeps 1234567 and take(6)
        // stores "123456".
        clearPin.value = v.filter { it.isDigit() }.take(6)
        clearErr.value = null
    }
}

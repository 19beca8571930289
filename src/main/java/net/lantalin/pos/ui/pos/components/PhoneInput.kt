/*
 * Writes each new text value straight into the shared phone state, replacing the previous one.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.runtime.MutableState

internal class PhoneInput(
    private val phoneState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        phoneState.value = value
    }
}

/*
 * Confirms the prompt: it hides the prompt, parses the cash text into an amount, hands that to
 * onToggle, then clears the text.
 */
package net.lantalin.pos.ui.home

import androidx.compose.runtime.MutableState

internal class ShiftCardConfirm(
    private val onToggle: (Long) -> Unit,
    private val askOpen: MutableState<Boolean>,
    private val cashText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        askOpen.value = false
        // Only digits are kept, so "1.500" gives 1500, while empty text or a Long overflow gives
        // 0.
        val modal = cashText.value.filter { it.isDigit() }.toLongOrNull() ?: 0L
        onToggle(modal)
        cashText.value = ""
    }
}

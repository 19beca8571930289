/*
 * Turns the Compose state's text into a whole number and passes it to the confirm callback.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState

/** Parse amount lalu panggil [onConfirm]. */
internal class TopUpConfirmAction(
    private val onConfirm: (Long) -> Unit,
    private val amountText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Non-digits are dropped, so "1.500" gives 1500; empty or overflowing input gives 0.
        onConfirm(amountText.value.filter { it.isDigit() }.toLongOrNull() ?: 0L)
    }
}

/*
 * Reads the four dialog states when invoked and forwards them to onSubmit, so it sends whatever
 * the change adapters last wrote.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class TransferDialogSubmit(
    private val onSubmit: Function4<String, String, Long, String, Unit>,
    private val fromId: MutableState<String>,
    private val toId: MutableState<String>,
    private val amountText: MutableState<String>,
    private val note: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Non-digits are stripped from the amount, so "1.500.000" becomes 1500000. Empty or
        // overflowing text becomes 0.
        onSubmit(
            fromId.value,
            toId.value,
            (amountText.value.filter { it.isDigit() }.toLongOrNull() ?: 0L),
            note.value
        )
    }
}

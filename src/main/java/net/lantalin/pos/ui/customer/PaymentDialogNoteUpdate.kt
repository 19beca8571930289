/*
 * Stores each note edit as given in the shared note state, without filtering.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState

internal class PaymentDialogNoteUpdate(
    private val noteState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        noteState.value = it
    }
}

/*
 * Adapter that writes the typed transfer note into the shared note state.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class TransferDialogNoteChange(
    private val note: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        note.value = it
    }
}

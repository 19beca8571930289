/*
 * Adapter that writes each chosen destination account id into the shared toId state.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class TransferDialogToChange(
    private val toId: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        toId.value = it
    }
}

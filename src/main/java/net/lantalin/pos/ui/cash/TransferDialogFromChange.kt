/*
 * Adapter that writes each chosen source account id into the shared fromId state.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class TransferDialogFromChange(
    private val fromId: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        fromId.value = it
    }
}

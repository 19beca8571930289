/*
 * Stores the amount text exactly as typed. Digits are filtered out only later, in
 * TransferDialogSubmit.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class TransferDialogAmountChange(
    private val amountText: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        amountText.value = it
    }
}

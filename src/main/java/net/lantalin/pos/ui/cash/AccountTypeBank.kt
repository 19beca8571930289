/*
 * Overwrites the shared account type state with "BANK" when invoked.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class AccountTypeBank(
    private val typeState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        typeState.value = "BANK"
    }
}

/*
 * Overwrites the shared account type state with "LAINNYA", the third selectable type value.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class AccountTypeLainnya(
    private val typeState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        typeState.value = "LAINNYA"
    }
}

/*
 * Starts a new-account form: editing is cleared so a later save passes a null id, then the form is
 * shown.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.AccountBalanceRow

internal class AccountFormOpenNew(
    private val editing: MutableState<AccountBalanceRow?>,
    private val showForm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        editing.value = null
        showForm.value = true
    }
}

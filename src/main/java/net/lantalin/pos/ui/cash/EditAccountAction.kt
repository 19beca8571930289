/*
 * Builds a handler that opens the account form for this row: editing gets the row, then showForm
 * becomes true.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.AccountBalanceRow

internal fun EditAccountAction(
    row: AccountBalanceRow,
    editing: MutableState<AccountBalanceRow?>,
    showForm: MutableState<Boolean>
): () -> Unit = { editing.value = row; showForm.value = true }

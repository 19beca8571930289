/*
 * Builds a handler that only marks the row as deleteTarget and deletes nothing itself.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.AccountBalanceRow

internal fun DeleteAccountAction(
    row: AccountBalanceRow,
    deleteTarget: MutableState<AccountBalanceRow?>
): () -> Unit = { deleteTarget.value = row }

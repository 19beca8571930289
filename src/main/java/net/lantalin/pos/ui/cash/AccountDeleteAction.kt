/*
 * Deletes an account row by its id, then confirms with a snackbar.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.repo.PosRepository

internal class AccountDeleteAction(
    private val repo: PosRepository,
    private val row: AccountBalanceRow,
    private val snackbar: SnackbarHostState,
) {
    suspend operator fun invoke() {
        // The repository result is not checked; the snackbar follows only if this call returns
        // without throwing.
        repo.deleteAccount(row.id)
        snackbar.showSnackbar("Akun dihapus")
    }
}

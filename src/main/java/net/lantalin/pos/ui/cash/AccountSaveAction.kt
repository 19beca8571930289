/*
 * Saves an account through the repository and reports the outcome in a snackbar; only on success
 * does it close the form and end editing.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.repo.PosRepository

internal class AccountSaveAction(
    private val repo: PosRepository,
    private val name: String,
    private val type: String,
    private val opening: Long,
    private val editing: MutableState<AccountBalanceRow?>,
    private val snackbar: SnackbarHostState,
    private val showForm: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // A null id is passed when no row is being edited; on failure the form stays open and
        // editing is kept, showing the error message or "Gagal".
        repo.saveAccount(editing.value?.id, name, type, opening)
            .onSuccess {
                // State is reset before showSnackbar because that call suspends until the snackbar
                // is dismissed.
                showForm.value = false
                editing.value = null
                snackbar.showSnackbar("Akun disimpan")
            }
            .onFailure { snackbar.showSnackbar(it.message ?: "Gagal") }
    }
}

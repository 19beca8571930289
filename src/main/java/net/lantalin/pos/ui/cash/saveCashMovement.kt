/*
 * Saves one cash movement from the current form state and reports the outcome in a snackbar.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository

internal suspend fun saveCashMovement(
    repository: PosRepository,
    accountId: String?,
    amount: Long,
    type: MutableState<String>,
    category: MutableState<String>,
    note: MutableState<String>,
    snackbar: SnackbarHostState,
    amountText: MutableState<String>,
) {
    // A null account id is sent as an empty string.
    repository.addCashMovement(accountId.orEmpty(), type.value, category.value, amount, note.value)
        .onSuccess {
            // Type, category and account stay set for the next entry.
            amountText.value = ""
            note.value = ""
            snackbar.showSnackbar("Tersimpan")
        }
        .onFailure { snackbar.showSnackbar(it.message ?: "Gagal") }
}

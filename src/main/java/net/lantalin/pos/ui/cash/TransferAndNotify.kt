/*
 * Records a transfer between two accounts through the repository and reports the outcome in a
 * snackbar.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository

internal suspend fun transferAndNotify(
    repo: PosRepository,
    fromId: String,
    toId: String,
    amount: Long,
    note: String,
    snackbar: SnackbarHostState,
    showTransfer: MutableState<Boolean>,
) {
    val result = repo.transferBetweenAccounts(
        fromId,
        toId,
        amount,
        note,
    )

    result.onSuccess {
        // The flag is cleared before the snackbar because showSnackbar suspends until dismissal;
        // on failure it stays set.
        showTransfer.value = false
        snackbar.showSnackbar("Transfer tersimpan")
    }.onFailure {
        // A failure without a message shows "Gagal".
        snackbar.showSnackbar(it.message ?: "Gagal")
    }
}

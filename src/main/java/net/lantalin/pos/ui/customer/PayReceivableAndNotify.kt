/*
 * Records a receivable payment for the debt's customer through the repository, then reports the
 * result in a snackbar.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.CustomerDebtRow
import net.lantalin.pos.data.repo.PosRepository

internal suspend fun payReceivableAndNotify(
    repo: PosRepository,
    d: CustomerDebtRow,
    amount: Long,
    note: String,
    snackbar: SnackbarHostState,
    payTarget: MutableState<CustomerDebtRow?>,
) {
    // On success the target is set to null before showSnackbar, which suspends until the snackbar
    // is dismissed, so the target does not wait on it; on failure the target stays set and the
    // message shown is the exception's, or "Gagal" when that is null.
    repo.payReceivable(d.customerId, d.customerName, amount, note).fold(
        onSuccess = { payTarget.value = null; snackbar.showSnackbar("Pembayaran tercatat") },
        onFailure = { snackbar.showSnackbar(it.message ?: "Gagal") },
    )
}

/*
 * Voids an order through the repository, shows a snackbar with the outcome, then clears the open
 * detail.
 */
package net.lantalin.pos.ui.report

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.repo.PosRepository

suspend fun riwayatVoidOrder(
    repo: PosRepository,
    order: OrderEntity,
    snackbar: SnackbarHostState,
    detail: MutableState<OrderEntity?>,
) {
    repo.voidOrder(order)
        .onSuccess { snackbar.showSnackbar("Nota dibatalkan") }
        .onFailure { snackbar.showSnackbar(it.message ?: "Gagal membatalkan") }
    // Runs only after the snackbar, which suspends until dismissed, and runs on failure as well as
    // success.
    detail.value = null
}

/*
 * Deletes the captured voucher by id and then shows a confirmation; as a suspend operator, the
 * caller must run it in a coroutine.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.material3.SnackbarHostState
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.data.repo.PosRepository

internal class DeleteVoucherAction(
    private val repository: PosRepository,
    private val voucher: VoucherEntity,
    private val snackbar: SnackbarHostState,
) {
    suspend operator fun invoke() {
        repository.deleteVoucher(voucher.id)
        snackbar.showSnackbar("Dihapus")
    }
}

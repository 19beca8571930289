/*
 * Submits the voucher form. On a launched coroutine it reads the id of the voucher being edited
 * and the code, amount and quota texts, then saves them through the repository. On success it
 * hides the form and clears editing before showing a confirmation.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.data.repo.PosRepository

internal class SaveVoucherClick(
    private val scope: CoroutineScope,
    private val repository: PosRepository,
    private val editingState: MutableState<VoucherEntity?>,
    private val codeState: MutableState<String>,
    private val amountTextState: MutableState<String>,
    private val quotaTextState: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val showFormState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The amount keeps only its digits, so "5.000" becomes 5000; empty or overflowing
            // text, and quota that does not parse, fall back to 0.
            val result =
                repository.saveVoucher(
                    id = editingState.value?.id,
                    code = codeState.value,
                    amount = amountTextState.value.filter { it.isDigit() }.toLongOrNull() ?: 0L,
                    quota = quotaTextState.value.toIntOrNull() ?: 0,
                )
            if (result.isSuccess) {
                showFormState.value = false
                editingState.value = null
                snackbar.showSnackbar("Tersimpan")
            }
            // A failure shows its message, or "Gagal" when the message is null.
            result.exceptionOrNull()?.let { snackbar.showSnackbar(it.message ?: "Gagal") }
        }
    }
}

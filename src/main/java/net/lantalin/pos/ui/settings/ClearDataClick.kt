/*
 * Handles the wipe confirmation as a click action. It launches in the given scope, checks the
 * entered owner PIN, and only on a match deletes product data and resets the dialog state.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.repo.PosRepository

internal class ClearDataClick(
    private val scope: CoroutineScope,
    private val repo: PosRepository,
    private val snackbar: SnackbarHostState,
    private val clearBusy: MutableState<Boolean>,
    private val clearErr: MutableState<String?>,
    private val clearPin: MutableState<String>,
    private val prodCount: MutableState<Int>,
    private val showClear: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
            scope.launch {
                clearBusy.value = true
                clearErr.value = null
                val ok = repo.verifyOwnerPin(clearPin.value)
                // A wrong PIN leaves showClear and clearPin untouched, so the dialog stays open
                // with the error for another try.
                if (!ok) {
                    clearErr.value = "PIN salah. Coba lagi."
                    clearBusy.value = false
                    return@launch
                }
                // NonCancellable: operasi destruktif ini harus selesai walau
                // scope dibatalkan di tengah jalan.
                withContext(NonCancellable) {
                    repo.clearProductData()
                }
                // The count is set to 0 directly rather than reloaded, so the button label reads
                // (0).
                prodCount.value = 0
                clearBusy.value = false
                showClear.value = false
                // showSnackbar suspends until the message is dismissed, so it comes after the
                // dialog is closed and busy is cleared.
                snackbar.showSnackbar("Semua data produk telah dikosongkan")
            }
        }
}

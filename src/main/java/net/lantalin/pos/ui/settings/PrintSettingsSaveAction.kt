/*
 * Saves the receipt print settings when invoked. It reads seven text-style states and the footer
 * code state, stores them through the repository inside a launched coroutine, and then shows a
 * confirmation snackbar. The values are read when the coroutine body runs, not when the action is
 * built, so the edits current at that moment are saved.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.data.repo.PosRepository

internal class PrintSettingsSaveAction(
    private val scope: CoroutineScope,
    private val repo: PosRepository,
    private val snackbar: SnackbarHostState,
    private val nameDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val addressDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val phoneDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val infoDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val productDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val totalDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val footerDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val footerCodeDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The seven styles go in by position, so their order must match the PrintStyle
            // constructor's parameters.
            repo.savePrintStyle(
                ReceiptDoc.PrintStyle(
                    nameDelegate.value,
                    addressDelegate.value,
                    phoneDelegate.value,
                    infoDelegate.value,
                    productDelegate.value,
                    totalDelegate.value,
                    footerDelegate.value,
                )
            )
            repo.saveFooterCode(footerCodeDelegate.value)
            // The snackbar appears only after both saves return; an exception from either save
            // skips it.
            snackbar.showSnackbar("Pengaturan cetak tersimpan")
        }
    }
}

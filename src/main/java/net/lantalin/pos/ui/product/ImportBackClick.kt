/*
 * Back-button handler that ignores back presses while the import flag is true and shows the wait
 * message instead, otherwise it calls onBack.
 */
package net.lantalin.pos.ui.product

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tombol kembali selama impor dimatikan dan diberi tahu lewat snackbar. */
internal class ImportBackClick(
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val importing: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // showSnackbar suspends, so it runs in a newly launched coroutine and the click handler
        // itself returns at once.
        if (importing.value) scope.launch { snackbar.showSnackbar("Tunggu, impor sedang berjalan…") }
        else onBack()
    }

}

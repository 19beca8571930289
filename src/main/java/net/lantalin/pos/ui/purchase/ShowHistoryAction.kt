/*
 * Opens price history for the selected cart row. It reads the selected index from shared state and
 * either shows a reminder snackbar or stores the matching BuyLine in the shared historyFor state.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Buka histori harga untuk baris keranjang terpilih: mencari [BuyLine] pertama dengan SKU
 * yang sama. Tidak ada baris terpilih → snackbar mengingatkan.
 */
internal class ShowHistoryAction(
    private val scope: CoroutineScope,
    private val stateDelegate: State<BuyUiState>,
    private val cartSelDelegate: MutableState<Int>,
    private val snackbar: SnackbarHostState,
    private val historyForDelegate: MutableState<BuyLine?>,
) : () -> Unit {
    private val state by stateDelegate
    private val cartSel by cartSelDelegate
    private var historyFor by historyForDelegate

    override fun invoke() {
        // A selection of -1, or an index past the end, makes getOrNull return null and takes the
        // snackbar path.
        val line = state.cartLines.getOrNull(cartSel) ?: run {
            // showSnackbar suspends, so it runs in a launched coroutine while invoke returns at
            // once.
            scope.launch { snackbar.showSnackbar("Pilih baris dulu untuk melihat histori harga") }
            return
        }
        // Matches state.lines by SKU and takes the first hit. If nothing matches, historyFor
        // becomes null.
        historyFor = state.lines.firstOrNull { it.sku == line.sku }
    }
}

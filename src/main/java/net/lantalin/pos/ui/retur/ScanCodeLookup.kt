/*
 * A suspending lookup run with a scanned code: the trimmed code is searched in the local orders
 * first, then on the server. A found order goes, with all the form state, to selectOrder, which
 * receives the constructor's scope rather than the coroutineScope passed to invoke.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.repo.PosRepository

/**
 * Scan-code lookup. Looks up the order by invoice number, locally first and
 * then on the server. Selects the order when found; otherwise puts the code
 * into the search query and shows a snackbar error.
 */
internal class ScanCodeLookup(
    private val repo: PosRepository,
    private val code: String,
    private val snackbar: SnackbarHostState,
    private val scope: CoroutineScope,
    private val qtyMap: SnapshotStateMap<String, Double>,
    private val orderState: MutableState<OrderEntity?>,
    private val orderItemsState: MutableState<List<OrderItemEntity>>,
    private val returnedMapState: MutableState<Map<String, Double>>,
    private val reasonState: MutableState<String>,
    private val solutionState: MutableState<String>,
    private val showOrderPickerState: MutableState<Boolean>,
    private val queryState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val local = repo.orderByInvoice(code.trim())
        // runCatching turns any exception from the server call into null, so a network error ends
        // in the not-found branch just like a missing invoice.
        val order = local ?: runCatching { repo.orderFromServer(code.trim()) }.getOrNull()
        if (order != null) {
            selectOrder(
                scope, repo, snackbar,
                qtyMap,
                orderState,
                orderItemsState,
                returnedMapState,
                reasonState,
                solutionState,
                showOrderPickerState,
                order
            )
        } else {
            queryState.value = code.trim()
            // The message shows the code as scanned, untrimmed, while the lookups and the query
            // use the trimmed form.
            snackbar.showSnackbar("Nota \"$code\" tidak ditemukan")
        }
    }
}

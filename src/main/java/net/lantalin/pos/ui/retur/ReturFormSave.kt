/*
 * A no-argument callback for the save button: each call reads the chosen order, its items and the
 * per-SKU quantities from Compose state and builds the return lines at once. It then calls
 * processReturn in a launched coroutine and reports the result in a snackbar.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.repo.PosRepository

/**
 * Save action. Turns every order item with a positive quantity in [qtyMap]
 * into a [PosRepository.ReturnLineInput] row and processes the return.
 */
internal class ReturFormSave(
    private val scope: CoroutineScope,
    private val orderState: MutableState<OrderEntity?>,
    private val orderItemsState: MutableState<List<OrderItemEntity>>,
    private val qtyMap: SnapshotStateMap<String, Double>,
    private val repo: PosRepository,
    private val reasonState: MutableState<String>,
    private val solutionState: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val onSaved: () -> Unit
) : () -> Unit {
    /** Set while a save runs and after it succeeds; a failed save clears it so the user can retry. */
    private var saving = false

    override fun invoke() {
        if (saving) return
        // With no order selected, the call does nothing and shows no message.
        val order = orderState.value ?: return
        val items = orderItemsState.value
        val lines = items.mapNotNull { item ->
            val qty = qtyMap[item.sku] ?: 0.0
            if (qty <= 0.0) return@mapNotNull null
            PosRepository.ReturnLineInput(
                item.sku,
                item.name,
                item.unit,
                item.isi,
                item.price,
                item.diskon,
                qty
            )
        }
        // Reason and solution are read when the coroutine runs, not when the lines were built
        // above.
        saving = true
        scope.launch {
            repo.processReturn(
                order,
                reasonState.value,
                solutionState.value,
                lines
            )
                .onSuccess {
                    snackbar.showSnackbar("Retur tersimpan")
                    // showSnackbar suspends until the snackbar is dismissed, so onSaved runs only
                    // after that.
                    onSaved()
                }
                .onFailure { e -> saving = false; snackbar.showSnackbar(e.message ?: "Gagal") }
        }
    }
}

/*
 * Starts a purchase save. It reads the current supplier from the UI state, then calls the view
 * model's save with note, paid amount, account id and a callback that publishes the outcome to shared state.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import net.lantalin.pos.data.repo.PosRepository

internal class PurchaseSaveAction(
    private val vm: PurchasePosViewModel,
    private val stateDelegate: State<BuyUiState>,
    private val shareSupplier: MutableState<String>,
    private val shareSupplierId: MutableState<String>,
    private val shareOrder: MutableState<List<PosRepository.PurchaseItemDraft>>,
    private val cartSel: MutableState<Int>,
) : Function3<String, Long, String?, Unit> {
    override fun invoke(note: String, paid: Long, accountId: String?) {
        // Name and id are read at call time, so the callback reports the supplier current when
        // save began, even if state changes before it runs.
        val supName = stateDelegate.value.supplierName
        val supId = stateDelegate.value.supplierId
        vm.save(
            note,
            paid,
            accountId,
            PurchaseSaveDoneCallback(
                supName = supName,
                supId = supId.orEmpty(),
                shareSupplier = shareSupplier,
                shareSupplierId = shareSupplierId,
                shareOrder = shareOrder,
                cartSel = cartSel,
            ),
        )
    }
}

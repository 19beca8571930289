/*
 * Receives the drafts that save passes back. It writes the supplier name and id captured before
 * saving, and the drafts, into shared MutableState holders.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.repo.PosRepository

internal class PurchaseSaveDoneCallback(
    private val supName: String,
    private val supId: String,
    private val shareSupplier: MutableState<String>,
    private val shareSupplierId: MutableState<String>,
    private val shareOrder: MutableState<List<PosRepository.PurchaseItemDraft>>,
    private val cartSel: MutableState<Int>,
) : Function1<List<PosRepository.PurchaseItemDraft>, Unit> {
    override fun invoke(drafts: List<PosRepository.PurchaseItemDraft>) {
        shareSupplier.value = supName
        shareSupplierId.value = supId
        shareOrder.value = drafts
        // Resets cartSel to -1 after every save, whatever row was selected before.
        cartSel.value = -1
    }
}

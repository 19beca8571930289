/*
 * Loads a purchase's line items through the view model inside a launched coroutine, then publishes
 * the purchase itself into the detail state.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseItemEntity

internal class DetailLoadAction(private val scope: CoroutineScope, private val viewModel: PurchaseViewModel, private val purchase: PurchaseEntity, private val detailItemsDelegate: MutableState<List<PurchaseItemEntity>>, private val detailDelegate: MutableState<PurchaseEntity?>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            detailItemsDelegate.value = viewModel.itemsOf(purchase.id)
            // Set after the items arrive, so code reacting to a non-null purchase already sees its
            // items, not an older list.
            detailDelegate.value = purchase
        }
    }
}

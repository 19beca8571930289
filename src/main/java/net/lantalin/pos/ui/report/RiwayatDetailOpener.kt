/*
 * Opens an order's detail by placing that order in the shared detail state, which riwayatVoidOrder
 * clears again.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.OrderEntity

internal class RiwayatDetailOpener(
    private val order: OrderEntity,
    private val detail: MutableState<OrderEntity?>,
) : () -> Unit {
    override fun invoke() {
        detail.value = order
    }
}

/*
 * Builds the lazy-list rows of a return form from state objects owned by the caller. The header
 * row is always emitted. The section row, one row per order item, the reason row and the solution
 * row are added only while an order is selected. Each item row reads the quantity already returned
 * for its SKU from returnedMap and the quantity chosen now from qtyMap, and hands callbacks that
 * write back into qtyMap.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.ui.theme.PosColor

/**
 * Implementing Function1 over LazyListScope lets an instance be passed where a LazyListScope
 * content lambda is expected.
 */
internal class ReturFormLazyContent(
    val showOrderPicker: MutableState<Boolean>,
    val order: MutableState<OrderEntity?>,
    val orderItems: MutableState<List<OrderItemEntity>>,
    val qtyMap: SnapshotStateMap<String, Double>,
    val returnedMap: MutableState<Map<String, Double>>,
    val reason: MutableState<String>,
    val solution: MutableState<String>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            ReturFormHeader(showOrderPicker, order)
        }

        if (order.value != null) {
            scope.item {
                ReturFormItemsHeader()
            }

            // Reading the list once means the key lambda and the row lambda index the same list.
            val items = orderItems.value
            // The content-type lambda returns null for every row, so all item rows share one type.
            scope.items(
                items.size,
                { i -> ReturFormOrderItemKey.invoke(items.get(i)) },
                { null }
            ) { index ->
                val item = items.get(index)
                // A SKU missing from returnedMap counts as nothing returned; with item qty 5 and
                // returned 7, remaining comes out as 0, not -2.
                val returned = returnedMap.value.get(item.sku) ?: 0.0
                // Quantity still returnable after earlier returns
                val remaining = (item.qty - returned).coerceAtLeast(0.0)
                val qty = qtyMap.get(item.sku) ?: 0.0
                // Each callback is remembered against the values it captures, so it is rebuilt
                // whenever qty, remaining or item change.
                val setQty = remember(qty, item) { ReturItemSetQty(qty, qtyMap, item) }
                val addQty = remember(qty, remaining, item) { ReturItemAddQty(qty, remaining, qtyMap, item) }
                val fillQty = remember(item, remaining) { ReturItemFillQty(qtyMap, item, remaining) }
                ReturItemRow(item, returned, remaining, qty, setQty, addQty, fillQty)
            }

            scope.item {
                ReturFormReasonItem(reason)
            }

            scope.item {
                val selectedOrder = order.value!!
                // The first chip always gets true as its third argument, while the Saldo and Tukar
                // chips get canCredit, which is false for orders without a customer.
                val canCredit = selectedOrder.customerId != null
                Text("Solusi", color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SolChip("Uang Kembali", solution.value == "uang", true, Modifier.weight(1f), remember { ReturFormSolutionUangClick(solution) })
                    SolChip("Jadi Saldo", solution.value == "saldo", canCredit, Modifier.weight(1f), remember(canCredit) { ReturFormSolutionSaldoClick(canCredit, solution) })
                    SolChip("Tukar", solution.value == "tukar", canCredit, Modifier.weight(1f), remember(canCredit) { ReturFormSolutionTukarClick(canCredit, solution) })
                }

                // The missing-customer tip takes precedence over the Tukar tip; in every other
                // case the text is empty.
                val tip = if (selectedOrder.customerId == null)
                    "Solusi Saldo/Tukar butuh pelanggan terdaftar (bukan umum)."
                else if (solution.value == "tukar")
                    "Tukar: nilai barang masuk ke saldo pelanggan. Jual barang pengganti lewat kasir, bayar pakai Saldo."
                else ""
                Text(tip, color = PosColor.muted, fontSize = 10.sp)
            }
        }
    }
}

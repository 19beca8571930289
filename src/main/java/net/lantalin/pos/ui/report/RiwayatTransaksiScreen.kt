/*
 * Transaction history: the orders of the chosen period (or, while a keyword is typed, the orders
 * whose invoice or customer matches), a detail dialog with the items and payments of one order,
 * voiding it after a confirmation, and the list exported as CSV.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun RiwayatTransaksiScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = remember { mutableStateOf(presetPeriod(Range.TODAY)) }
    val keyword = remember { mutableStateOf("") }
    val detail = remember { mutableStateOf<OrderEntity?>(null) }
    val confirmVoid = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val p = period.value
    val kw = keyword.value.trim()
    val orders = remember(p.from, p.to, kw) {
        if (kw.isEmpty()) repo.ordersBetweenFlow(p.from, p.to) else repo.searchOrdersFlow(kw)
    }.collectAsState(emptyList())
    val list = orders.value

    Box(Modifier) {
        ReportPage("Riwayat Transaksi", onBack, null, { shareCsv(ctx, "riwayat-transaksi", RiwayatCsvText(orders)()) }) {
            item {
                Column {
                    PeriodBar(period.value, RiwayatPeriodSetter(period))
                    OutlinedTextField(keyword.value, { keyword.value = it }, Modifier.fillMaxWidth(), label = { Text("Cari nota / pelanggan") }, singleLine = true)
                }
            }
            if (list.isEmpty()) item { EmptyHint("Belum ada transaksi") }
            items(list.size, RiwayatKeyAt(RiwayatOrderId, list), RiwayatContentTypeAt(RiwayatNullContentType, list)) { i ->
                val o = list[i]
                val void = o.status == "VOID"
                ReportRow(
                    o.invoiceNo, "${Fmt.human(o.createdAt)} · ${o.customerName}" + if (void) " · Dibatalkan" else "",
                    Fmt.rupiah(o.grandTotal), if (void) PosColor.red else PosColor.ink, RiwayatDetailOpener(o, detail),
                )
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }

    val order = detail.value ?: return
    val info by produceState<Triple<List<OrderItemEntity>, List<OrderPaymentEntity>, Boolean>?>(null, order.id) {
        value = Triple(repo.itemsOf(order.id), repo.orderPayments(order.id), repo.isForeignOrder(order))
    }
    AlertDialog(
        onDismissRequest = { detail.value = null },
        title = { Text(order.invoiceNo, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text("${Fmt.human(order.createdAt)} · ${order.customerName}" + (order.kasir?.let { " · $it" } ?: ""), color = PosColor.muted)
                info?.first?.forEach { Text("${it.name}  ${Fmt.qtyUnit(it.qty, it.unit)} × ${Fmt.rupiah(it.price)} = ${Fmt.rupiah(it.total)}") }
                Text("Total ${Fmt.rupiah(order.grandTotal)}", fontWeight = FontWeight.Bold)
                info?.second?.forEach { Text("${Fmt.payLabel(it.paymentType, it.note)}  ${Fmt.rupiah(it.amount)}") }
                if (info?.third == true) Text("Nota dari perangkat lain", color = PosColor.muted)
                if (order.status == "VOID") Text("Nota sudah dibatalkan", color = PosColor.red)
            }
        },
        confirmButton = {
            if (order.status != "VOID") TextButton({ confirmVoid.value = true }) { Text("Batalkan Nota", color = PosColor.red) }
        },
        dismissButton = { TextButton({ detail.value = null }) { Text("Tutup") } },
    )
    if (confirmVoid.value) ConfirmDialog(
        "Batalkan nota?", "Stok dikembalikan dan nota ${order.invoiceNo} tidak lagi dihitung di laporan.", "Batalkan",
        onDismiss = { confirmVoid.value = false },
    ) {
        confirmVoid.value = false
        scope.launch { riwayatVoidOrder(repo, order, snackbar, detail) }
    }
}

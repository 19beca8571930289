/*
 * Pembelian: the purchase history, filtered by status and by date (until), with each purchase's
 * lines on tap and the payment of a purchase still in debt from a cash account.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseItemEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.DateField
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/** Riwayat pembelian dari supplier. */
@Composable
fun PurchaseListScreen(repo: PosRepository, onBack: () -> Unit, onNew: () -> Unit) {
    val vm: PurchaseViewModel = viewModel(factory = PurchaseViewModel.Factory(repo))
    val purchases by vm.purchases.collectAsState()
    val accounts by vm.accounts.collectAsState()
    val message by vm.message.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val statusFilter = remember { mutableStateOf("") }
    val sampai = remember { mutableStateOf("") }
    val detailItems = remember { mutableStateOf<List<PurchaseItemEntity>>(emptyList()) }
    val detail = remember { mutableStateOf<PurchaseEntity?>(null) }
    val paying = remember { mutableStateOf<PurchaseEntity?>(null) }
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.consumeMessage() } }

    // Status kosong = semua; "sampai" membatasi tanggal pembelian (yyyy-MM-dd) paling akhir.
    val shown = purchases.filter {
        (statusFilter.value.isEmpty() || it.status == statusFilter.value) &&
            (sampai.value.isEmpty() || it.createdAt.take(10) <= sampai.value)
    }
    Scaffold(
        topBar = { AppHeader("Pembelian", onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = PosColor.bg,
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Button(
                    onClick = onNew, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
                ) { Text("Pembelian Baru", fontWeight = FontWeight.Bold) }
            }
            item {
                val onStatus = remember { StatusFilterCallback(statusFilter) }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    listOf("" to "Semua", "PAID" to "Lunas", "DEBT" to "Hutang").forEach { (k, label) ->
                        FilterChip(statusFilter.value == k, { onStatus(k) }, { Text(label) })
                    }
                    DateField("Sampai", sampai.value, "Semua tanggal", true, remember { SampaiFilterCallback(sampai) }, Modifier.weight(1f))
                }
            }
            if (shown.isEmpty()) item { Text("Belum ada pembelian", Modifier.padding(24.dp), color = PosColor.muted, fontSize = 13.sp) }
            items(shown.size, ItemKeyAt(PurchaseIdSelector, shown), ItemContentTypeAt(DefaultContentType, shown)) { i ->
                val p = shown[i]
                Column(
                    Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp))
                        .clickable(onClick = DetailLoadAction(scope, vm, p, detailItems, detail)).padding(14.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(p.invoiceNo, Modifier.weight(1f), color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text(Fmt.rupiah(p.subTotal), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Row {
                        Text(p.supplierName.ifBlank { "Tanpa supplier" } + " \u00b7 " + Fmt.human(p.createdAt), Modifier.weight(1f), color = PosColor.muted, fontSize = 11.sp)
                        Text(statusLabel(p.status), color = if (p.status == "DEBT") PosColor.red else PosColor.green, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }

    detail.value?.let { p ->
        AlertDialog(
            onDismissRequest = { detail.value = null },
            title = { Text(p.invoiceNo) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(p.supplierName + " \u00b7 " + Fmt.human(p.createdAt), color = PosColor.muted, fontSize = 12.sp)
                    detailItems.value.forEach { i ->
                        Row { Text("${i.name} × ${Fmt.qtyUnit(i.qty, i.unit)}", Modifier.weight(1f), fontSize = 13.sp); Text(Fmt.rupiah(i.total), fontSize = 13.sp) }
                    }
                    Text("Total ${Fmt.rupiah(p.subTotal)} \u00b7 Dibayar ${Fmt.rupiah(p.paidAmount)}", fontWeight = FontWeight.Bold)
                    if (p.note.isNotBlank()) Text("Catatan: ${p.note}", fontSize = 12.sp)
                }
            },
            confirmButton = {
                if (p.status == "DEBT") Button(
                    onClick = { paying.value = p; detail.value = null },
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
                    content = PurchaseScreensSingletons.payButtonContent,
                )
            },
            dismissButton = { TextButton(onClick = { detail.value = null }) { Text("Tutup") } },
        )
    }

    paying.value?.let { p ->
        val remaining = p.subTotal - p.paidAmount
        val amount = remember(p.id) { mutableStateOf(remaining.toString()) }
        val account = remember(p.id) { mutableStateOf(accounts.firstOrNull()?.id.orEmpty()) }
        ModalBottomSheet(onDismissRequest = { paying.value = null }) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Bayar Hutang ${p.invoiceNo}", color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Sisa hutang ${Fmt.rupiah(remaining)}", color = PosColor.mutedInk, fontSize = 13.sp)
                MoneyField("Nominal", amount.value, { amount.value = it }, Modifier.fillMaxWidth())
                Text("Sumber dana", color = PosColor.mutedInk, fontSize = 12.sp)
                accounts.forEach { a ->
                    FilterChip(account.value == a.id, { account.value = a.id }, { Text("${a.name} · ${Fmt.rupiah(a.balance)}") })
                }
                Button(
                    onClick = { vm.payDebt(p.id, amount.value.toLongOrNull() ?: 0L, account.value) { paying.value = null } },
                    modifier = Modifier.fillMaxWidth().height(46.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
                    content = PurchaseScreensSingletons.payButtonContent,
                )
            }
        }
    }
}

/** Status pembelian: PAID = lunas, DEBT = masih hutang ke supplier. */
internal fun statusLabel(status: String) = if (status == "DEBT") "Hutang" else "Lunas"

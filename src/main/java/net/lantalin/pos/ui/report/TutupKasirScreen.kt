/*
 * Closing a register: the list of shifts, and a shift's detail — sales, payments per method, the
 * cash drawer (opening cash, cash sales, cash in/out, expected vs counted cash) — with closing the
 * shift, printing its summary and sending it to the owner's WhatsApp. sendWa and
 * autoSendClosedShift build the shift report image and hand it to WhatsApp.
 */
package net.lantalin.pos.ui.report

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.print.ShiftReportImage
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.sync.NetUtil
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.common.waNumber
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor
import java.io.File
import java.io.FileOutputStream

@Composable
fun TutupKasirScreen(repo: PosRepository, onBack: () -> Unit, onOpenCashDrawer: () -> Unit) {
    val snackbar = remember { SnackbarHostState() }
    val shifts = repo.shiftsFlow().collectAsState(initial = emptyList())
    val selected = remember { mutableStateOf<ShiftEntity?>(null) }
    val ownerWa = remember { mutableStateOf("") }
    val autoWa = remember { mutableStateOf(true) }
    val askWa = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { ownerWa.value = repo.ownerWa(); autoWa.value = repo.autoWaOnClose() }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // Back from a shift's detail returns to the list first.
            AppHeader("Tutup Kasir", selected.value?.let { ClearSelectedShift(selected) } ?: onBack) {
                TextButton(onClick = onOpenCashDrawer) { Text("Kas & Bank") }
            }
            val shift = selected.value
            if (shift == null) {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (shifts.value.isEmpty()) item { Text("Belum ada shift.", color = PosColor.muted, fontSize = 12.sp) }
                    items(shifts.value, key = ShiftIdOf) { s ->
                        Line(s.userName, (if (s.closedAt == null) "Buka · " else "Tutup · ") + Fmt.human(s.openedAt), Modifier.clickable { selected.value = s })
                    }
                }
            } else {
                ShiftDetail(repo, shift, selected, snackbar, ownerWa, askWa, autoWa)
            }
        }
    }

    if (askWa.value) {
        val number = remember { mutableStateOf(ownerWa.value) }
        val scope = rememberCoroutineScope()
        Dialog(onDismissRequest = { askWa.value = false }) {
            Column(
                Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("Nomor WA owner", fontSize = 16.sp, color = PosColor.ink, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = number.value, onValueChange = CountTextSetter(number), label = { Text("Format: 62...") }, singleLine = true)
                Button(onClick = {
                    scope.launch { repo.setOwnerWa(number.value); ownerWa.value = repo.ownerWa(); askWa.value = false }
                }) { Text("Simpan") }
            }
        }
    }
}

@Composable
private fun Line(label: String, value: String, modifier: Modifier = Modifier, bold: Boolean = false) {
    Row(modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(label, color = PosColor.ink, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = PosColor.ink, fontSize = 13.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
private fun ShiftDetail(
    repo: PosRepository,
    shift: ShiftEntity,
    selected: androidx.compose.runtime.MutableState<ShiftEntity?>,
    snackbar: SnackbarHostState,
    ownerWa: androidx.compose.runtime.MutableState<String>,
    askWa: androidx.compose.runtime.MutableState<Boolean>,
    autoWa: androidx.compose.runtime.MutableState<Boolean>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val from = shift.openedAt
    // An open shift is summed with no end yet.
    val to = shift.closedAt ?: "9999-12-31 23:59:59"
    val summary = repo.daySummaryForKasirFlow(shift.userName, from, to).collectAsState(initial = DaySummaryRow(0, 0, 0, 0))
    val payments = repo.paymentSummaryForKasirFlow(shift.userName, from, to).collectAsState(initial = emptyList())
    val cashSales = repo.cashSalesForKasirFlow(shift.userName, from, to).collectAsState(initial = 0L)
    val cashIn = repo.drawerInBetweenFlow(from, to).collectAsState(initial = 0L)
    val cashOut = repo.drawerOutBetweenFlow(from, to).collectAsState(initial = 0L)
    val countText = remember(shift.id) { mutableStateOf("") }
    val confirmClose = remember(shift.id) { mutableStateOf(false) }
    val expectedCash = shift.openingCash + cashSales.value + cashIn.value - cashOut.value
    val actualCash = shift.closingCash ?: countText.value.filter { it.isDigit() }.toLongOrNull()
    val selisih = actualCash?.let { it - expectedCash }
    val remote = SyncHub.isClient()

    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { Text("${shift.userName} · ${Fmt.human(from)}" + (shift.closedAt?.let { " – ${Fmt.human(it)}" } ?: ""), color = PosColor.muted, fontSize = 12.sp) }
        item { Line("Transaksi", "${summary.value.trx}") }
        item { Line("Penjualan", Fmt.rupiah(summary.value.omzet), bold = true) }
        item { Line("Diskon", Fmt.rupiah(summary.value.diskon)) }
        item { Line("Pajak", Fmt.rupiah(summary.value.pajak)) }
        items(payments.value) { p -> Line(Fmt.payLabel(p.paymentMethod), Fmt.rupiah(p.totalForMethod)) }
        item { Line("Modal awal", Fmt.rupiah(shift.openingCash)) }
        item { Line("Penjualan tunai", Fmt.rupiah(cashSales.value)) }
        item { Line("Kas masuk", Fmt.rupiah(cashIn.value)) }
        item { Line("Kas keluar", Fmt.rupiah(cashOut.value)) }
        item { Line("Kas seharusnya", Fmt.rupiah(expectedCash), bold = true) }
        if (shift.closedAt == null) {
            item { MoneyField("Kas fisik (hasil hitung)", countText.value, CountTextSetter(countText), modifier = Modifier.fillMaxWidth()) }
        } else if (actualCash != null) {
            item { Line("Kas fisik", Fmt.rupiah(actualCash)) }
        }
        selisih?.let { item { Line("Selisih", Fmt.rupiah(it), bold = true) } }
        if (shift.closedAt == null) item { ShiftDetailBodyCloseButton(confirmClose)() }
        item {
            with(ShiftSummaryItem(scope, context, repo, shift, from, selisih, snackbar, shift.openingCash, expectedCash, actualCash, cashSales, cashIn, cashOut, summary, payments)) { Content() }
        }
        item {
            ShiftDetailBodyFooter(scope, ownerWa, askWa, shift, actualCash, context, repo, from, remote, snackbar, summary, payments, shift.openingCash, expectedCash, cashSales, cashIn, cashOut, autoWa)()
        }
    }

    if (confirmClose.value) {
        ConfirmDialog(
            title = "Tutup Shift",
            message = "Tutup shift ${shift.userName} dengan kas fisik ${actualCash?.let { Fmt.rupiah(it) } ?: "-"}?",
            confirmText = "Tutup Shift",
            onDismiss = { confirmClose.value = false },
            onConfirm = {
                confirmClose.value = false
                scope.launch {
                    repo.closeShiftById(shift.id, actualCash)
                    selected.value = repo.shiftById(shift.id)
                    snackbar.showSnackbar("Shift ditutup")
                    autoSendClosedShift(context, repo, shift.id)
                }
            },
        )
    }
}

/** Kirim laporan shift (gambar) ke WhatsApp owner; tanpa WhatsApp terpasang, lewat pemilih aplikasi. */
internal suspend fun sendWa(
    context: Context, repo: PosRepository, shift: ShiftEntity, from: String,
    remote: Boolean, snackbar: SnackbarHostState, summary: State<DaySummaryRow>, payments: State<List<PaymentSummaryRow>>,
    openingCash: Long, expectedCash: Long,
    cashSales: State<Long>, cashIn: State<Long>, cashOut: State<Long>, ownerWa: String, to: String?,
    actualCash: Long?,
) {
    val until = to ?: Fmt.now()
    val cashLines = mutableListOf("Modal awal" to openingCash, "Penjualan tunai" to cashSales.value)
    if (cashIn.value > 0) cashLines += "Kas masuk" to cashIn.value
    if (cashOut.value > 0) cashLines += "Kas keluar" to cashOut.value
    cashLines += "Kas seharusnya" to expectedCash
    actualCash?.let { cashLines += "Kas fisik" to it }
    val s = summary.value
    val top = repo.topProductsForKasir(shift.userName, from, until, 5)
    val data = ShiftReportImage.Data(
        repo.storeName(), shift.userName, if (remote) NetUtil.deviceName() else "", from, until,
        s.trx, s.omzet, s.diskon, s.pajak,
        payments.value.map { Fmt.payLabel(it.paymentMethod) to it.totalForMethod }, cashLines,
        actualCash?.let { it - expectedCash }, top.map { Triple(it.name, Fmt.qtyUnit(it.baseQty, it.baseUnit), it.total) },
    )
    val uri = try {
        withContext(Dispatchers.IO) {
            val file = File(File(context.cacheDir, "shared").apply { mkdirs() }, "shift-${shift.id}.png")
            FileOutputStream(file).use { ShiftReportImage.build(data).compress(Bitmap.CompressFormat.PNG, 100, it) }
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        }
    } catch (e: Exception) {
        snackbar.showSnackbar(e.message ?: "Gagal membuat laporan"); return
    }
    val base = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, "Laporan shift ${shift.userName} - ${data.storeName}")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val wa = listOf("com.whatsapp", "com.whatsapp.w4b").firstOrNull {
        runCatching { context.packageManager.getPackageInfo(it, 0) }.isSuccess
    }
    val msisdn = waNumber(ownerWa)
    runCatching {
        when {
            wa != null && msisdn != null -> context.startActivity(base.setPackage(wa).putExtra("jid", "$msisdn@s.whatsapp.net"))
            else -> context.startActivity(Intent.createChooser(base, "Kirim laporan shift").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }.onFailure { snackbar.showSnackbar(it.message ?: "Gagal membuka WhatsApp") }
}

/** Setelah shift ditutup: kirim laporannya ke WA owner bila lapor otomatis aktif dan nomornya ada. */
suspend fun autoSendClosedShift(ctx: Context, repo: PosRepository, shiftId: String) {
    if (!repo.autoWaOnClose()) return
    val owner = repo.ownerWa().takeIf { waNumber(it) != null } ?: return
    val shift = repo.shiftById(shiftId) ?: return
    val from = shift.openedAt
    val to = shift.closedAt ?: Fmt.now()
    val cashSales = repo.cashSalesForKasirFlow(shift.userName, from, to).first()
    val cashIn = repo.drawerInBetweenFlow(from, to).first()
    val cashOut = repo.drawerOutBetweenFlow(from, to).first()
    sendWa(
        ctx, repo, shift, from, SyncHub.isClient(), SnackbarHostState(),
        mutableStateOf(repo.daySummaryForKasirFlow(shift.userName, from, to).first()),
        mutableStateOf(repo.paymentSummaryForKasirFlow(shift.userName, from, to).first()),
        shift.openingCash, shift.openingCash + cashSales + cashIn - cashOut,
        mutableStateOf(cashSales), mutableStateOf(cashIn), mutableStateOf(cashOut), owner, shift.closedAt, shift.closingCash,
    )
}

/*
 * The report screens the router opens from the Laporan menu (all but the dashboard and the
 * transaction history). Each holds its period in state, opens its repository flow keyed on the
 * period's bounds and lays the rows out in a ReportPage; the debt and stock reports take no
 * period.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.TopProductRow
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

@Composable
private fun rememberPeriod(): MutableState<Period> = remember { mutableStateOf(presetPeriod(Range.TODAY)) }

/** Flow laporan untuk periode terpilih, dibuka ulang saat periode berganti. */
@Composable
private fun <T> periodRows(period: MutableState<Period>, flow: (String, String) -> Flow<List<T>>): State<List<T>> {
    val p = period.value
    return remember(p.from, p.to) { flow(p.from, p.to) }.collectAsState(emptyList())
}

@Composable
fun GrafikPenjualanScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val days by periodRows(period, repo::dailySalesFlow)
    // The biggest day is the full bar; at least 1 so an empty period never divides by zero.
    val max = days.maxOfOrNull { it.total }?.coerceAtLeast(1L) ?: 1L
    ReportPage("Grafik Penjualan", onBack, period) {
        item { BigStatCard("Total Penjualan", Fmt.rupiah(days.sumOf { it.total }), PosColor.primary, footer = "${days.sumOf { it.trx }} transaksi") }
        item {
            CardBox {
                if (days.isEmpty()) EmptyHint("Belum ada penjualan pada periode ini")
                days.forEach { d ->
                    HBar("${d.day} · ${d.trx} trx", Fmt.rupiah(d.total), (d.total.toFloat() / max).coerceIn(0.02f, 1f), PosColor.primary)
                }
            }
        }
    }
}

@Composable
fun ProdukTerlarisScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows = periodRows(period) { f, t -> repo.topProductsFlow(f, t, 50) }
    val ctx = LocalContext.current
    ReportPage("Produk Terlaris", onBack, period, { shareCsv(ctx, "produk-terlaris", ProdukTerlarisCsvText(rows)()) }) {
        if (rows.value.isEmpty()) item { EmptyHint("Belum ada penjualan pada periode ini") }
        ProdukTerlarisItems(rows)(this)
    }
}

@Composable
fun LabaKotorScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows by periodRows(period, repo::grossProfitFlow)
    val laba = rows.sumOf { it.omzet - it.hpp }
    ReportPage("Laba Kotor", onBack, period) {
        item { BigStatCard("Laba Kotor", Fmt.rupiah(laba), PosColor.green, footer = "Omzet ${Fmt.rupiah(rows.sumOf { it.omzet })} · HPP ${Fmt.rupiah(rows.sumOf { it.hpp })}") }
        items(rows) { r ->
            ReportRow(r.name, "${Fmt.qtyUnit(r.baseQty, r.baseUnit)} · omzet ${Fmt.rupiah(r.omzet)} · HPP ${Fmt.rupiah(r.hpp)}", Fmt.rupiah(r.omzet - r.hpp))
        }
    }
}

@Composable
fun PenjualanKategoriScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows by periodRows(period, repo::salesByCategoryFlow)
    ReportPage("Penjualan per Kategori", onBack, period) {
        item {
            CardBox {
                if (rows.isEmpty()) EmptyHint("Belum ada penjualan pada periode ini") else CategoryBars(rows)
            }
        }
        items(rows) { r -> ReportRow(r.category.ifBlank { "(Tanpa kategori)" }, "${Fmt.qty(r.qty)} terjual · ${r.trx} transaksi", Fmt.rupiah(r.omzet)) }
    }
}

@Composable
fun TopPelangganScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows = periodRows(period) { f, t -> repo.topCustomersFlow(f, t) }
    ReportPage("Top Pelanggan", onBack, period) {
        if (rows.value.isEmpty()) item { EmptyHint("Belum ada penjualan pada periode ini") }
        TopPelangganList(rows)(this)
    }
}

@Composable
fun PenjualanKasirScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows by periodRows(period, repo::salesByCashierFlow)
    // The open cashier shows their five best products for the same period underneath.
    val open = remember { mutableStateOf<String?>(null) }
    val p = period.value
    val top by produceState(emptyList<TopProductRow>(), open.value, p) {
        value = open.value?.let { repo.topProductsForKasir(it, p.from, p.to, 5) }.orEmpty()
    }
    ReportPage("Penjualan per Kasir", onBack, period) {
        if (rows.isEmpty()) item { EmptyHint("Belum ada penjualan pada periode ini") }
        rows.forEach { r ->
            item(r.kasir) {
                ReportRow(r.kasir, "${r.trx} transaksi", Fmt.rupiah(r.omzet)) { open.value = r.kasir.takeIf { it != open.value } }
            }
            if (open.value == r.kasir) items(top) { t -> TopProductCard(top.indexOf(t) + 1, t) }
        }
    }
}

@Composable
fun PenjualanPerangkatScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows by periodRows(period, repo::salesByDeviceFlow)
    val labels by produceState(emptyMap<String, String>()) { value = repo.deviceLabels() }
    ReportPage("Penjualan per Perangkat", onBack, period) {
        if (rows.isEmpty()) item { EmptyHint("Belum ada penjualan pada periode ini") }
        items(rows) { r -> ReportRow(labels[r.deviceId] ?: r.deviceId, "${r.trx} transaksi", Fmt.rupiah(r.omzet)) }
    }
}

@Composable
fun LaporanVoucherScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows by periodRows(period, repo::voucherUsageFlow)
    ReportPage("Laporan Voucher", onBack, period) {
        item { BigStatCard("Total Potongan Voucher", Fmt.rupiah(rows.sumOf { it.total }), PosColor.primary) }
        items(rows) { r -> ReportRow(r.code, "${r.count}x dipakai", Fmt.rupiah(r.total)) }
    }
}

/** Mutasi ledger pelanggan satu jenis (POIN atau SALDO) pada periode. */
@Composable
private fun LedgerReport(repo: PosRepository, kind: String, title: String, amount: (Long) -> String, onBack: () -> Unit) {
    val period = rememberPeriod()
    val rows by periodRows(period) { f, t -> repo.ledgerBetweenFlow(kind, f, t) }
    ReportPage(title, onBack, period) {
        if (rows.isEmpty()) item { EmptyHint("Belum ada mutasi pada periode ini") }
        items(rows, key = { it.id }) { l ->
            ReportRow(
                l.customerName, listOfNotNull(l.type, l.invoiceNo, l.note, Fmt.human(l.createdAt)).joinToString(" · "),
                amount(l.amount) + " → " + amount(l.balanceAfter),
            )
        }
    }
}

@Composable
fun LaporanPoinScreen(repo: PosRepository, onBack: () -> Unit) =
    LedgerReport(repo, "POIN", "Laporan Poin", { Fmt.ribuan(it) + " poin" }, onBack)

@Composable
fun LaporanSaldoScreen(repo: PosRepository, onBack: () -> Unit) =
    LedgerReport(repo, "SALDO", "Laporan Saldo", Fmt::rupiah, onBack)

@Composable
fun HutangPembeliScreen(repo: PosRepository, onBack: () -> Unit) {
    val rows by remember { repo.customersWithDebtFlow() }.collectAsState(emptyList())
    ReportPage("Hutang Pembeli", onBack, null) {
        item { BigStatCard("Total Piutang", Fmt.rupiah(rows.sumOf { it.outstanding }), PosColor.red, footer = "${rows.size} pelanggan") }
        items(rows, key = { it.customerId }) { r -> ReportRow(r.customerName, "", Fmt.rupiah(r.outstanding), PosColor.red) }
    }
}

@Composable
fun HutangSupplierScreen(repo: PosRepository, onBack: () -> Unit) {
    val rows by remember { repo.suppliersWithDebtFlow() }.collectAsState(emptyList())
    ReportPage("Hutang Supplier", onBack, null) {
        item { BigStatCard("Total Hutang", Fmt.rupiah(rows.sumOf { it.outstanding }), PosColor.red, footer = "${rows.size} supplier") }
        items(rows) { r -> ReportRow(r.supplierName, "", Fmt.rupiah(r.outstanding), PosColor.red) }
    }
}

@Composable
fun NilaiPersediaanScreen(repo: PosRepository, onBack: () -> Unit) {
    val rows by remember { repo.stockValueFlow() }.collectAsState(emptyList())
    // Stock value = quantity in base units × cost per base unit, rounded to whole rupiah.
    fun value(qty: Double, cost: Long) = Math.round(qty * cost)
    ReportPage("Nilai Persediaan", onBack, null) {
        item { BigStatCard("Nilai Persediaan", Fmt.rupiah(rows.sumOf { value(it.baseQty, it.baseCost) }), PosColor.primary, footer = "${rows.size} produk") }
        items(rows, key = { it.id }) { r ->
            ReportRow(r.name, "${Fmt.qtyUnit(r.baseQty, r.baseUnit)} × ${Fmt.rupiah(r.baseCost)}", Fmt.rupiah(value(r.baseQty, r.baseCost)))
        }
    }
}

@Composable
fun LabaBersihScreen(repo: PosRepository, onBack: () -> Unit) {
    val period = rememberPeriod()
    val profit by periodRows(period, repo::grossProfitFlow)
    val expenses by periodRows(period, repo::expensesByCategoryFlow)
    val kotor = profit.sumOf { it.omzet - it.hpp }
    val beban = expenses.sumOf { it.amount }
    ReportPage("Laba Bersih", onBack, period) {
        item { BigStatCard("Laba Bersih", Fmt.rupiah(kotor - beban), if (kotor - beban < 0) PosColor.red else PosColor.green) }
        item { ReportRow("Laba kotor", "Omzet ${Fmt.rupiah(profit.sumOf { it.omzet })} − HPP ${Fmt.rupiah(profit.sumOf { it.hpp })}", Fmt.rupiah(kotor)) }
        items(expenses) { e -> ReportRow(e.category.ifBlank { "Pengeluaran" }, "Pengeluaran kas", "−" + Fmt.rupiah(e.amount), PosColor.red) }
    }
}

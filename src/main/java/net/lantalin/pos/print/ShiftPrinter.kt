/*
 * Prints the closing recap of a cashier shift on the chosen Bluetooth printer. printRecap loads the
 * shift, sums its sales, payments and cash-drawer movements over [openedAt, closedAt) for that
 * cashier, and hands the figures to printShiftSummary, which builds the ShiftReportDoc and sends it.
 * Both return the message for the user instead of throwing.
 */
package net.lantalin.pos.print

import android.content.Context
import kotlinx.coroutines.flow.first
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.data.print.ShiftReportDoc
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt

object ShiftPrinter {

    /** Cetak rekap shift yang baru ditutup; tanpa printer terpilih tidak mencetak apa pun. */
    suspend fun printRecap(context: Context, repo: PosRepository, shiftId: String): String? {
        val shift = repo.shiftById(shiftId) ?: return null
        if (repo.printerMac() == null) return null
        val kasir = shift.userName
        val from = shift.openedAt
        val to = shift.closedAt ?: Fmt.now()
        val sum = repo.daySummaryForKasirFlow(kasir, from, to).first()
        val cashSales = repo.cashSalesForKasirFlow(kasir, from, to).first()
        val cashIn = repo.drawerInBetweenFlow(from, to).first()
        val cashOut = repo.drawerOutBetweenFlow(from, to).first()
        val expected = shift.openingCash + cashSales + cashIn - cashOut
        val movs = mutableListOf("Modal awal" to shift.openingCash, "Penjualan tunai" to cashSales)
        if (cashIn > 0) movs += "Kas masuk" to cashIn
        if (cashOut > 0) movs += "Kas keluar" to cashOut
        movs += "Kas seharusnya" to expected
        shift.closingCash?.let { movs += "Kas fisik" to it }
        return printShiftSummary(
            context, repo, kasir, from, to, sum?.trx ?: 0, sum?.omzet ?: 0L, sum?.diskon ?: 0L, sum?.pajak ?: 0L,
            repo.paymentSummaryForKasirFlow(kasir, from, to).first(), movs, shift.closingCash?.let { it - expected },
        )
    }
}

/** Cetak laporan tutup kasir ke printer terpilih; hasilnya pesan untuk pengguna. */
suspend fun printShiftSummary(
    context: Context, repo: PosRepository, kasir: String, from: String, closedAt: String?,
    trx: Int, omzet: Long, diskon: Long, pajak: Long,
    payments: List<PaymentSummaryRow>, cashLines: List<Pair<String, Long>>, selisih: Long?,
): String {
    val mac = repo.printerMac() ?: return "Printer belum dipilih. Pilih printer dulu."
    val s = repo.storeProfile()
    val bytes = ShiftReportDoc.build(
        ReceiptDoc.Store(s.name, s.address, s.phone, s.footer), kasir, from, closedAt ?: Fmt.now(),
        trx, omzet, diskon, pajak, payments.map { Fmt.payLabel(it.paymentMethod) to it.totalForMethod },
        repo.printerPaper(), cashLines, selisih,
    )
    return try {
        BluetoothPrinter.send(context, mac, bytes)
        "Laporan shift tercetak"
    } catch (e: Exception) { e.message ?: "Gagal mencetak laporan shift" }
}

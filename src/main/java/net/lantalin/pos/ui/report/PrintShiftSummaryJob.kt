/*
 * Assembles the labelled cash lines for one closed shift and hands them to printShiftSummary,
 * along with the day totals and the payment breakdown, then shows the message that call returns in
 * the snackbar. The State fields are read only when run executes, so the printout reflects their
 * values at that moment rather than at construction.
 */
package net.lantalin.pos.ui.report

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.print.printShiftSummary

internal class PrintShiftSummaryJob(
    private val context: Context,
    private val repo: PosRepository,
    private val shift: ShiftEntity,
    private val from: String,
    private val selisih: Long?,
    private val snackbar: SnackbarHostState,
    private val openingCash: Long,
    private val expectedCash: Long,
    private val actualCash: Long?,
    private val cashSales: State<Long>,
    private val cashIn: State<Long>,
    private val cashOut: State<Long>,
    private val summary: State<DaySummaryRow>,
    private val payments: State<List<PaymentSummaryRow>>,
) {
    // Builds the cash movement lines, prints the shift summary and shows the result message.
    suspend fun run() {
        // Order of insertion is the order the lines are passed on, so opening cash always comes
        // first and expected cash after every movement.
        val movs = mutableListOf<Pair<String, Long>>()
        movs += "Modal awal" to openingCash
        movs += "Penjualan tunai" to cashSales.value
        // Cash-in and cash-out lines are added only when positive; zero or negative amounts are
        // left off entirely.
        if (cashIn.value > 0) movs += "Kas masuk" to cashIn.value
        if (cashOut.value > 0) movs += "Kas keluar" to cashOut.value
        movs += "Kas seharusnya" to expectedCash
        // The physical-cash line appears only when a counted amount was entered.
        if (actualCash != null) movs += "Kas fisik" to actualCash
        val msg = printShiftSummary(
            context, repo, shift.userName, from,
            shift.closedAt, summary.value.trx, summary.value.omzet,
            summary.value.diskon, summary.value.pajak,
            payments.value, movs, selisih,
        )
        snackbar.showSnackbar(msg)
    }
}

/*
 * Click callback that starts the shift-summary print without blocking the caller: each invocation
 * launches a coroutine in the given scope and runs a fresh PrintShiftSummaryJob built from the
 * same captured values. Pressing twice launches two independent print jobs, because nothing here
 * debounces or cancels an earlier one.
 */
package net.lantalin.pos.ui.report

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.repo.PosRepository

internal class PrintShiftSummaryAction(
    private val scope: CoroutineScope,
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
) : () -> Unit {
    override fun invoke() {
        // Printing and showing the snackbar are suspending calls, so they run in the launched
        // coroutine, and if the scope is cancelled the work is cancelled with it.
        scope.launch {
            PrintShiftSummaryJob(
                context = context,
                repo = repo,
                shift = shift,
                from = from,
                selisih = selisih,
                snackbar = snackbar,
                openingCash = openingCash,
                expectedCash = expectedCash,
                actualCash = actualCash,
                cashSales = cashSales,
                cashIn = cashIn,
                cashOut = cashOut,
                summary = summary,
                payments = payments,
            ).run()
        }
    }
}

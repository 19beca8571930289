/*
 * Click callback for sharing the shift summary over WhatsApp. When the stored owner number fails
 * waNumber, it only sets askWa to true and sends nothing. Otherwise it launches a SendShiftWaJob
 * in the given scope with all the captured shift values. Both the check and the job read ownerWa
 * when they run, so a number entered after a failed tap is used on the next tap.
 */
package net.lantalin.pos.ui.report

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.waNumber

internal class ShareShiftWaAction(
    private val scope: CoroutineScope,
    private val ownerWa: MutableState<String>,
    private val askWa: MutableState<Boolean>,
    private val shift: ShiftEntity,
    private val actualCash: Long?,
    private val context: Context,
    private val repo: PosRepository,
    private val from: String,
    private val remote: Boolean,
    private val snackbar: SnackbarHostState,
    private val summary: State<DaySummaryRow>,
    private val payments: State<List<PaymentSummaryRow>>,
    private val openingCash: Long,
    private val expectedCash: Long,
    private val cashSales: State<Long>,
    private val cashIn: State<Long>,
    private val cashOut: State<Long>,
) : () -> Unit {
    override fun invoke() {
        // A null from waNumber means the stored text is not usable as a number. askWa is only ever
        // set to true here and is never reset by this class.
        if (waNumber(ownerWa.value) == null) askWa.value = true
        else scope.launch {
            SendShiftWaJob(
                shift = shift,
                actualCash = actualCash,
                ownerWa = ownerWa,
                context = context,
                repo = repo,
                from = from,
                remote = remote,
                snackbar = snackbar,
                summary = summary,
                payments = payments,
                openingCash = openingCash,
                expectedCash = expectedCash,
                cashSales = cashSales,
                cashIn = cashIn,
                cashOut = cashOut,
            ).run()
        }
    }
}

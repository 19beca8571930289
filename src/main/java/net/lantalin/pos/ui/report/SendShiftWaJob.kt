/*
 * Forwards one closed shift's figures, the owner's WhatsApp number and the report settings to
 * sendWa, passing it the snackbar host as well. It is meant to run inside a coroutine, as
 * ShareShiftWaAction does after checking the number with waNumber. The State handles are passed
 * through rather than read, so sendWa sees whatever values they hold while it works.
 */
package net.lantalin.pos.ui.report

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.repo.PosRepository

internal class SendShiftWaJob(
    private val shift: ShiftEntity,
    private val actualCash: Long?,
    private val ownerWa: MutableState<String>,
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
) {
    // Sends the shift summary to the owner's WhatsApp number.
    suspend fun run() {
        // The number is read once here, so edits made to ownerWa after this point do not change
        // the target of this send.
        val snapshot = ownerWa.value
        val rawTo = shift.closedAt
        sendWa(
            context, repo, shift, from,
            remote, snackbar, summary, payments,
            openingCash, expectedCash,
            cashSales, cashIn, cashOut, snapshot, rawTo,
            actualCash,
        )
    }
}

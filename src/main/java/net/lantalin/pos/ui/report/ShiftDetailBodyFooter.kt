/*
 * Renders the footer item of a shift detail list. It shows a full-width button whose click handler
 * is a ShareShiftWaAction built from the shift figures and shared states, followed by a small
 * hint line. The button and hint share the ownerWa and askWa states, so the hint always reflects
 * whichever number is currently stored. When that number is blank, the hint says it will be asked
 * for at send time. Otherwise it shows the number, with the auto-send note added only while autoWa
 * is true.
 */
package net.lantalin.pos.ui.report

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.theme.PosColor

/**
 * An instance is called as ShiftDetailBodyFooter(...)() inside a lazy list item. Every
 * constructor value is kept unchanged, and autoWa is read only by the hint
 * text, never passed to the send action.
 */
internal class ShiftDetailBodyFooter(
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
    private val autoWa: MutableState<Boolean>,
) {
    /**
     * The button and hint are emitted straight into the caller's content.
     */
    @Composable
    operator fun invoke() {
        // A fresh ShareShiftWaAction is constructed each time this content composes. The
        // summary, payments and cash states are passed as State objects rather than their current
        // values. The 48 dp height and 12 dp corners match the close-shift button.
        Button(
            onClick = ShareShiftWaAction(
                scope,
                ownerWa,
                askWa,
                shift,
                actualCash,
                context,
                repo,
                from,
                remote,
                snackbar,
                summary,
                payments,
                openingCash,
                expectedCash,
                cashSales,
                cashIn,
                cashOut,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PosColor.Green),
        ) { Text("Kirim ke WhatsApp owner", fontWeight = FontWeight.SemiBold) }
        // Tapping the hint reopens the owner number prompt
        Text(
            text = if (ownerWa.value.isBlank())
                "Nomor owner belum diisi — akan diminta saat kirim."
            else
                "Ke ${ownerWa.value}${if (autoWa.value) " · terkirim otomatis saat Tutup Shift" else ""} · ubah nomor",
            color = PosColor.muted,
            fontSize = 11.sp,
            modifier = Modifier
                .padding(top = 6.dp)
                .clip(RoundedCornerShape(6.dp))
                .clickable { askWa.value = true },
        )
    }
}

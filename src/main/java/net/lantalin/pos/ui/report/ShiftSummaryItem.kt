/*
 * Renders, inside a lazy list, the full-width button that prints the combined shift summary. The
 * class only holds the shift's captured values and state handles. Its Content extension passes
 * them unchanged to a PrintShiftSummaryAction, which launches PrintShiftSummaryJob in the given
 * scope when the button is tapped. Because the State objects are forwarded rather than read here,
 * the printed totals are the ones current at tap time, not at composition.
 */
package net.lantalin.pos.ui.report

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.PaymentSummaryRow
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.theme.PosColor

internal class ShiftSummaryItem(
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
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called with a lazy item scope in
     * reach, such as inside an item block of a LazyColumn.
     */
    @Composable
    fun LazyItemScope.Content() {
        // A new action object is created on every recomposition; it holds only the forwarded
        // references, so replacing it changes nothing about what a tap prints.
        Button(
            onClick = PrintShiftSummaryAction(
                scope = scope,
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
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PosColor.Navy),
        ) {
            // The content description is null, so accessibility services announce only the button
            // text.
            Icon(Icons.Filled.Print, null)
            Spacer(Modifier.width(8.dp))
            Text("Cetak gabungan")
        }
    }
}

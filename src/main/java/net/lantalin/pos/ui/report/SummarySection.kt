/*
 * Renders the period summary as three stacked stat cards: sales total, completed transactions with
 * their average, and active customers. Current and previous-period figures arrive as Compose
 * State, so reading .value here recomposes the cards when they change, and the previous values
 * feed only the deltaOf comparisons.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

@Composable
internal fun LazyItemScope.SummarySection(
    summary: State<DaySummaryRow>,
    prevSummary: State<DaySummaryRow>,
    activeCust: State<Int>,
    prevActive: State<Int>,
) {
    Section("Ringkasan Periode") {
        val s = summary.value
        // The trx check avoids dividing by zero when a period has no transactions, giving an
        // average of 0. Otherwise this is whole-number division, so 250000 over 3 transactions
        // gives 83333.
        val avg = if (s.trx > 0) s.omzet / s.trx else 0L
        BigStatCard(
            "Total Penjualan", Fmt.rupiah(s.omzet), PosColor.primary,
            delta = deltaOf(s.omzet, prevSummary.value.omzet))
        Spacer(Modifier.height(12.dp))
        // This card shows the average as a subtitle rather than a delta, so transactions get no
        // previous-period comparison.
        BigStatCard(
            "Transaksi Selesai", "${s.trx}", PosColor.green,
            footer = "Rata-rata ${Fmt.rupiah(avg)} / transaksi")
        Spacer(Modifier.height(12.dp))
        BigStatCard(
            "Pelanggan Aktif", "${activeCust.value}", Color(0xFF8B5CF6),
            delta = deltaOf(activeCust.value.toLong(), prevActive.value.toLong()))
    }
}

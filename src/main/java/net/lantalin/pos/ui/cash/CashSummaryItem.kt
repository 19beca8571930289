/*
 * Renders one lazy-list item: a white rounded card of per-category totals, with an outgoing
 * section and then an incoming section. Each section passes its category and total pairs to
 * CatSummaryRow in the order given. A section's heading and rows are skipped together when its
 * list is empty, so with both lists empty only the title shows.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

internal class CashSummaryItem(
    private val outByCat: List<Pair<String, Long>>,
    private val inByCat: List<Pair<String, Long>>,
) {
    @Composable
    operator fun invoke() {
        // Background comes before padding, so the 14dp inset sits inside the white rounded area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(14.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                "Ringkasan per kategori", fontWeight = FontWeight.Bold,
                color = PosColor.Ink, fontSize = 13.sp
            )
            // The heading is guarded with its rows, so an empty section never shows a bare header.
            if (outByCat.isNotEmpty()) {
                Text(
                    "Kas keluar",
                    fontWeight = FontWeight.Bold,
                    color = PosColor.Red,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
                // Each pair is destructured into name and total, so two pairs produce two rows.
                outByCat.forEach { (cat, t) -> CatSummaryRow(cat, t) }
            }
            if (inByCat.isNotEmpty()) {
                Text(
                    "Kas masuk",
                    fontWeight = FontWeight.Bold,
                    color = PosColor.Green,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
                inByCat.forEach { (cat, t) -> CatSummaryRow(cat, t) }
            }
        }
    }
}

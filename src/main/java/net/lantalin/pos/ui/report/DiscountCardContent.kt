/*
 * Draws the discount card body: a title row with a fixed blue accent, 12 dp of space, then the
 * current discount breakdown.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.db.DiscountBreakdownRow

/** Isi kartu "Beban Diskon". */
internal class DiscountCardContent(private val disc: State<DiscountBreakdownRow>) {
    @Composable
    operator fun invoke() {
        CardTitle("Beban Diskon", Icons.Filled.LocalOffer, Color(0xFF2563EB))
        Spacer(Modifier.height(12.dp))
        // Reading disc.value during composition subscribes this content to the state, so a new
        // breakdown recomposes it.
        DiscountBreak(disc.value)
    }
}

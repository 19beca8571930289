/*
 * Draws one tappable card for the return at a given index in a lazy list. A tap passes the return
 * to the launcher, which loads its line items and then sets it as the detail through the two state
 * holders passed in. The card shows the note number, the total, the customer, the solution label,
 * the time and any reason.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

@Composable
internal fun LazyItemScope.ReturItemContent(
    items: List<ReturnEntity>, index: Int, scope: CoroutineScope,
    repo: PosRepository, detailItems: MutableState<List<ReturnItemEntity>>,
    detail: MutableState<ReturnEntity?>,
) {
    // Index must be within items, or this throws.
    val r = items[index]
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(Color.White, RoundedCornerShape(12.dp))
            .clickable { launchDetailLoad(scope, repo, r, detailItems, detail) }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank invoice number falls back to the first six characters of orderId, e.g.
            // orderId "a1b2c3d4" gives "Nota #a1b2c3"; a shorter id is used whole.
            Text(
                if (r.invoiceNo.isBlank()) "Nota #" + r.orderId.take(6) else r.invoiceNo,
                Modifier.weight(1f), color = PosColor.ink, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The total is shown in red with a leading minus sign.
            Text(
                "- " + Fmt.rupiah(r.total), color = PosColor.red, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
        Text(
            r.customerName + " \u00b7 " + solusiLabel(r.solution) +
                " \u00b7 " + Fmt.human(r.createdAt),
            color = PosColor.muted, fontSize = 11.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The reason line appears only when the reason has non-space text, and it is capped at two
        // lines.
        if (r.reason.isNotBlank()) {
            Text(
                "Alasan: " + r.reason, color = PosColor.mutedInk, fontSize = 11.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

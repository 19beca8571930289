/*
 * Stacks the discount card and the customer-group card, each in its own CardBox, with 12 dp
 * between them.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.db.DiscountBreakdownRow
import net.lantalin.pos.data.db.GroupSalesRow

/** Isi item "Detail Transaksi": kartu diskon + penjualan grup. */
internal class DetailTransactionContent(
    private val disc: State<DiscountBreakdownRow>,
    private val groups: State<List<GroupSalesRow>>
) {
    @Composable
    operator fun invoke() {
        // The states, not their values, are passed down, so each card reads its own state when it
        // composes.
        CardBox { DiscountCardContent(disc)() }
        Spacer(Modifier.height(12.dp))
        CardBox { GroupCardContent(groups)() }
    }
}

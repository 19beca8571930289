/*
 * Puts DetailTransactionContent under a "Detail Transaksi" Section, forwarding the discount and
 * group states unchanged to the two cards.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.DiscountBreakdownRow
import net.lantalin.pos.data.db.GroupSalesRow

/** Item LazyColumn "Detail Transaksi" (beban diskon + per grup pelanggan). */
internal class DetailTransactionItem(
    private val disc: State<DiscountBreakdownRow>,
    private val groups: State<List<GroupSalesRow>>
) {
    @Composable
    operator fun invoke() {
        Section("Detail Transaksi") {
            // The trailing () invokes the freshly built content; creating the instance alone draws
            // nothing.
            DetailTransactionContent(disc, groups)()
        }
    }
}

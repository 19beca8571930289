/*
 * Renders the order history as CSV whenever invoked, one line per order, with columns in header
 * order and each cell passed through csvCell.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.State
import net.lantalin.pos.data.db.OrderEntity

internal class RiwayatCsvText(
    private val orders: State<List<OrderEntity>>,
) : () -> String {
    override fun invoke() = buildString {
        append("Invoice,Tanggal,Pelanggan,Status,GrandTotal,Bayar,Kembali,SisaHutang\n")
        // For the debt column, a grandTotal of 50000 with paidAmount 30000 gives 20000, while
        // paying 60000 gives 0 rather than -10000.
        orders.value.forEach { o ->
            append(
                listOf(
                    o.invoiceNo,
                    o.createdAt,
                    o.customerName,
                    o.status,
                    o.grandTotal,
                    o.paidAmount,
                    o.changeAmount,
                    // Remaining debt, never negative.
                    (o.grandTotal - o.paidAmount).coerceAtLeast(0L),
                ).joinToString(",") { csvCell(it) },
            ).append("\n")
        }
    }
}

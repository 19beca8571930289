/*
 * Renders the top-product rows as CSV whenever invoked, reading the State at call time.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.State
import net.lantalin.pos.data.db.TopProductRow

internal class ProdukTerlarisCsvText(
    private val rows: State<List<TopProductRow>>,
) : () -> String {
    override fun invoke() = buildString {
        append("Produk,Satuan,QtyTerjual,Transaksi,Omzet\n")
        // Cells follow the header's column order and each goes through csvCell; an empty list
        // yields only the header line.
        rows.value.forEach { r ->
            append(
                listOf(r.name, r.baseUnit, r.baseQty, r.trx, r.total)
                    .joinToString(",") { csvCell(it) },
            ).append("\n")
        }
    }
}

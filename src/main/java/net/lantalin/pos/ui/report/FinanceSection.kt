/*
 * Renders the financial-health block as three HealthCards: supplier payables, unpaid customer
 * receivables and the period's purchase total. The two balances come in as plain Long values,
 * while the purchase summary is a State read inside the section, so only it is observed here. Each
 * card gets its amount formatted with Fmt.rupiah and a status label paired with a color.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import net.lantalin.pos.data.db.PurchaseSummaryRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

@Composable
internal fun LazyItemScope.FinanceSection(
    hutangSupplier: Long,
    piutangCust: Long,
    purch: State<PurchaseSummaryRow>,
) {
    Section("Kesehatan Keuangan") {
        // A balance of zero or below counts as settled, so a negative payable still gets the green
        // label. A balance of 1 or more turns it red.
        HealthCard(
            Icons.Filled.ShoppingCart, PosColor.red, Fmt.rupiah(hutangSupplier),
            "Hutang Supplier", "Total tagihan yang belum dilunasi ke supplier",
            if (hutangSupplier <= 0) "Lunas" to PosColor.green else "Belum lunas" to PosColor.red)
        Spacer(Modifier.height(12.dp))
        // Receivables use the same zero-or-below threshold, but the open state is drawn in the
        // same amber as this card's icon.
        HealthCard(
            Icons.Filled.Groups, Color(0xFFD97706), Fmt.rupiah(piutangCust),
            "Piutang Customer", "Total tagihan pelanggan yang belum terbayar",
            if (piutangCust <= 0) "Bersih" to PosColor.green else "Ada piutang" to Color(0xFFD97706))
        Spacer(Modifier.height(12.dp))
        // This card has no threshold. Its label is the purchase-order count, so a cnt of 4 shows
        // "4 PO".
        HealthCard(
            Icons.Filled.ShoppingCart, PosColor.primary, Fmt.rupiah(purch.value.total),
            "Pembelian Periode", "Total nilai pembelian ke supplier periode ini",
            "${purch.value.cnt} PO" to PosColor.primary)
    }
}

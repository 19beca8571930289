/*
 * Builds the rows of a lazy list of cash movements: a filter item, a summary item, then either one
 * empty-state item or one row per movement. The caller passes movements that are already filtered
 * and totals that are already computed, so this builder only lays them out. The filter values are
 * passed through as mutable state, so edits made in the filter item land in state the caller owns.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/** LazyListScope extension — item() is a LazyListScope member, not a module fn. */
internal fun LazyListScope.MutasiKasListContent(
    filtered: List<CashMovementEntity>,
    accounts: State<List<AccountBalanceRow>>,
    accountId: MutableState<String>,
    typeFilter: MutableState<String>,
    useCustom: Boolean,
    period: MutableState<String>,
    fromDate: MutableState<String>,
    untilDate: MutableState<String>,
    totalIn: Long,
    totalOut: Long,
    net: Long,
    nameById: Map<String, String>
) {
    // The filter item always comes first, even when no movement matches, so the user can still
    // change the filters.
    item { MutasiKasFilterItem(accounts, accountId, typeFilter, useCustom, period, fromDate, untilDate) }

    // The summary is shown even for an empty list and then displays whatever totals the caller
    // computed.
    item { MutasiKasSummary(filtered, totalIn, totalOut, net) }

    if (filtered.isEmpty()) {
        item { EmptyState(icon = "📊", title = "Tidak ada mutasi", subtitle = "Atur filter/rentang tanggal, belanja stok, transfer antar akun, atau barang habis tempo dengan metode Tempo di Kasir") }
    } else {
        // Each movement id is used as its key, so ids must be unique within the list because
        // Compose rejects duplicate keys.
        items(filtered, key = { it.id }) { it ->
            val nama = nameById[it.accountId]
            Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // A blank category falls back to a label based on type. Any type other than
                    // "IN" is treated as outgoing and drawn in red.
                    Text(it.category.ifBlank { if (it.type == "IN") "Kas Masuk" else "Kas Keluar" }, fontWeight = FontWeight.SemiBold, fontSize = 13.sp,
                        color = if (it.type == "IN") PosColor.Green else PosColor.Red, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // With a blank note the line reads "name · time", and otherwise it reads "name
                    // · note · time".
                    Text("${nama ?: "-"}" + (if (it.note.isBlank()) "" else " · ${it.note}") + " · ${Fmt.human(it.createdAt)}",
                        fontSize = 11.sp, color = PosColor.Muted, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                // The sign comes only from the type, never from the amount itself.
                Text((if (it.type == "IN") "+" else "-") + Fmt.ribuan(it.amount), fontWeight = FontWeight.Bold, fontSize = 14.sp,
                    color = if (it.type == "IN") PosColor.Green else PosColor.Red)
            }
        }
    }
}

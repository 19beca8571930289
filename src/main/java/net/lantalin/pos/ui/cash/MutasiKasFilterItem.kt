/*
 * Renders the filter card of a cash movement list as a lazy list item. It holds no state of its
 * own: every control writes straight into the MutableState values passed in, and the caller reads
 * them back. The account picker and the chips show as selected by comparing those values with
 * fixed codes. useCustom is passed in rather than computed here, so whether clearing the dates
 * ends custom mode depends on how the caller derives it.
 */
package net.lantalin.pos.ui.cash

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
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.ui.theme.PosColor

/**
 * The LazyItemScope receiver means this composable is only callable inside a lazy list item block,
 * such as a LazyColumn item. useCustom is a plain Boolean, so it is fixed for each recomposition.
 */
@Composable
internal fun LazyItemScope.MutasiKasFilterItem(
    accounts: State<List<AccountBalanceRow>>,
    accountId: MutableState<String>,
    typeFilter: MutableState<String>,
    useCustom: Boolean,
    period: MutableState<String>,
    fromDate: MutableState<String>,
    untilDate: MutableState<String>,
) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Filter", color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The label is the name of the account whose id equals accountId. If nothing matches,
        // including a stale id, it falls back to "Semua Akun". The first option pairs an empty id
        // with "Semua Akun", so picking it sets accountId to "".
        FieldPicker(
            "Akun",
            accounts.value.firstOrNull { it.id == accountId.value }?.name ?: "Semua Akun",
            listOf("" to "Semua Akun") + accounts.value.map { it.id to it.name },
        ) { accountId.value = it }
        Text("Jenis", color = PosColor.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // typeFilter holds one of the codes ALL, IN or OUT. Any other value leaves all three
            // chips unhighlighted.
            TypeChip("Semua", typeFilter.value == "ALL", PosColor.primary, Modifier.weight(1f)) {
                typeFilter.value = "ALL"
            }
            TypeChip("Masuk", typeFilter.value == "IN", PosColor.green, Modifier.weight(1f)) {
                typeFilter.value = "IN"
            }
            TypeChip("Keluar", typeFilter.value == "OUT", PosColor.red, Modifier.weight(1f)) {
                typeFilter.value = "OUT"
            }
        }
        Text("Periode", color = PosColor.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // A preset period is only shown as selected while no custom date range is set
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Choosing a preset also empties both date fields, so the preset and a leftover custom
            // range are never set together.
            TypeChip("Hari ini", !useCustom && period.value == "TODAY", PosColor.primary, Modifier.weight(1f)) {
                period.value = "TODAY"; fromDate.value = ""; untilDate.value = ""
            }
            TypeChip("7 Hari", !useCustom && period.value == "7D", PosColor.primary, Modifier.weight(1f)) {
                period.value = "7D"; fromDate.value = ""; untilDate.value = ""
            }
            TypeChip("30 Hari", !useCustom && period.value == "30D", PosColor.primary, Modifier.weight(1f)) {
                period.value = "30D"; fromDate.value = ""; untilDate.value = ""
            }
            TypeChip("Semua", !useCustom && period.value == "ALL", PosColor.primary, Modifier.weight(1f)) {
                period.value = "ALL"; fromDate.value = ""; untilDate.value = ""
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Rentang tanggal", modifier = Modifier.weight(1f), color = PosColor.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // Reset clears only the dates and leaves period as it was. Once the caller reports no
            // custom range, the earlier preset shows as selected again.
            if (useCustom) {
                Text("Reset", modifier = Modifier.clickable {
                    fromDate.value = ""; untilDate.value = ""
                }, color = PosColor.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each field stores whatever string DateFilterField hands back. No date format or
            // ordering check between "Dari" and "Sampai" happens here.
            DateFilterField("Dari", fromDate.value, Modifier.weight(1f)) { fromDate.value = it }
            DateFilterField("Sampai", untilDate.value, Modifier.weight(1f)) { untilDate.value = it }
        }
    }
}

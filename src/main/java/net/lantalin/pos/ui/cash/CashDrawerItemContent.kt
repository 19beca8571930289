/*
 * Renders a cash-movement form as one item of a lazy list, where every field reads from and writes
 * to MutableState holders owned by the caller, so the card keeps no state of its own and redraws
 * when those holders change. The type value, "IN" or "OUT", decides which chip looks selected and
 * the save button's color and label. Account choices come from the accounts State and category
 * choices from cats. Each edit goes back through a handler built around the matching holder. The
 * save handler gets the scope, repository, snackbar and every form holder in one place.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.theme.PosColor

// Form card for recording a cash movement (in or out) inside the cash drawer list.
@Composable
internal fun LazyItemScope.CashDrawerItemContent(
    accountName: String,
    type: MutableState<String>,
    accounts: State<List<AccountBalanceRow>>,
    accountId: MutableState<String?>,
    showManageCat: MutableState<Boolean>,
    category: MutableState<String>,
    cats: MutableState<List<String>>,
    amountText: MutableState<String>,
    note: MutableState<String>,
    scope: CoroutineScope,
    repo: PosRepository,
    snackbar: SnackbarHostState
) {
    // White rounded card; spacedBy(10.dp) puts an even gap between all the form rows below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            "Catat pergerakan kas",
            color = PosColor.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both chips take weight(1f), so they split the row width evenly. Selection comes from
            // an exact match on type.value, so any value other than "OUT" or "IN" leaves neither
            // chip selected.
            TypeChip("Kas Keluar", type.value == "OUT", PosColor.red, Modifier.weight(1f), SetTypeOut(type))
            TypeChip("Kas Masuk", type.value == "IN", PosColor.green, Modifier.weight(1f), SetTypeIn(type))
        }

        // The shown label is the caller's accountName, not a lookup of accountId, so the two stay
        // in step only if the caller derives one from the other. Options are id-to-name pairs
        // taken from accounts.value, and an empty list offers no choices.
        FieldPicker(
            "Akun", accountName,
            accounts.value.map { it.id to it.name },
            SetAccountId(accountId)
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted Spacer fills the free width, pushing the manage-categories link to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // clip comes before clickable so the press feedback follows the rounded corners. The
            // padding after clickable lies inside the touch area and widens it past the text.
            Text(
                "+ Kelola Kategori",
                color = PosColor.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = ShowManageCategories(showManageCat))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
        // Categories are plain strings, so each one serves as both its value and its label.
        FieldPicker(
            "Kategori", category.value,
            cats.value.map { it to it }, SetCategory(category)
        )
        // The amount stays raw text in amountText; no parsing happens in this composable.
        MoneyField("Nominal", amountText.value, SetAmountText(amountText), modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            value = note.value, onValueChange = SetNote(note),
            label = { Text("Catatan") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        )

        // The color uses the same "IN" test as the label below, so any other type value, including
        // an empty one, gives the red "out" look. clip precedes background and clickable so both
        // keep the 12dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (type.value == "IN") PosColor.green else PosColor.red,
                    RoundedCornerShape(12.dp)
                )
                .clickable(
                    onClick = CashSubmitAction(
                        scope = scope,
                        amountText = amountText,
                        accountId = accountId,
                        repo = repo,
                        type = type,
                        category = category,
                        note = note,
                        snackbar = snackbar
                    )
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (type.value == "IN") "Simpan Kas Masuk" else "Simpan Kas Keluar",
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

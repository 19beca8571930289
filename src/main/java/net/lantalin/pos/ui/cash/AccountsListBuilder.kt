/*
 * Builds the content of a lazy list of accounts: a header item first, then either one empty-state
 * item or one row per account. The builder is a function object taking a LazyListScope, so it can
 * be passed wherever list content is expected. It shares four Compose states with its caller. It
 * reads the account list and writes the edit, form-visibility and delete-target states from the
 * row icons, leaving the caller to react to those changes.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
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
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/**
 * Holds no state of its own, and every click only assigns to the caller's MutableState objects, so
 * whoever owns those states drives any form or dialog.
 */
internal class AccountsListBuilder(
    private val editing: MutableState<AccountBalanceRow?>,
    private val showForm: MutableState<Boolean>,
    private val accounts: State<List<AccountBalanceRow>>,
    private val deleteTarget: MutableState<AccountBalanceRow?>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            AddAccountButtonItem(editing = editing, showForm = showForm)
        }
        // Reads accounts.value while building, so a change to the list rebuilds the items; an
        // empty list yields exactly two items, the header and the empty state.
        if (accounts.value.isEmpty()) {
            listScope.item { EmptyAccountsItem() }
        } else {
            // Keys rows by id so Compose keeps each row's state with its account when the list
            // reorders; lazy list keys must be unique, so duplicate ids would fail.
            listScope.items(accounts.value, key = AccountBalanceRow::id) { a ->
                Row(
                    Modifier.fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the name column the width left after the balance and icons,
                    // so a long name is cut with an ellipsis instead of pushing the icons out.
                    Column(Modifier.weight(1f)) {
                        Text(
                            a.name, color = PosColor.ink, fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold, maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            "${typeLabel(a.type)} · saldo awal ${Fmt.ribuan(a.openingBalance)}",
                            color = PosColor.muted, fontSize = 11.sp,
                        )
                    }
                    // A negative balance is drawn in red; zero and positive balances use the ink
                    // color.
                    Text(
                        Fmt.rupiah(a.balance), color = if (a.balance < 0) PosColor.red else PosColor.ink,
                        fontWeight = FontWeight.Bold, fontSize = 14.sp,
                    )
                    Spacer(Modifier.width(10.dp))
                    // Sets editing before showing the form so the form opens bound to this
                    // account; the header item receives the same two states.
                    Icon(
                        Icons.Filled.Edit, contentDescription = "Ubah", tint = PosColor.muted,
                        modifier = Modifier.size(20.dp)
                            .clickable(onClick = EditAccountAction(a, editing, showForm)),
                    )
                    Spacer(Modifier.width(12.dp))
                    // Only records which account to delete; nothing is removed here, so any
                    // confirmation and the deletion itself belong to the owner of deleteTarget.
                    Icon(
                        Icons.Filled.Delete, contentDescription = "Hapus", tint = PosColor.red,
                        modifier = Modifier.size(20.dp).clickable(onClick = DeleteAccountAction(a, deleteTarget)),
                    )
                }
            }
        }
    }
}

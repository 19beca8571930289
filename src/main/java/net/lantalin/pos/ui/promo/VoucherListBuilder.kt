/*
 * Fills a lazy list with voucher rows. A header item always comes first. After it comes either one
 * empty-state item or one row per voucher. The builder holds no state of its own: it only reads
 * the voucher list and writes the editing, form-visibility and delete-target states it shares with
 * the code that created it.
 */
package net.lantalin.pos.ui.promo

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/** Bangun isi daftar voucher (header + kosong + item). */
class VoucherListBuilder(
    private val editing: MutableState<VoucherEntity?>,
    private val showForm: MutableState<Boolean>,
    private val vouchers: State<List<VoucherEntity>>,
    private val deleteTarget: MutableState<VoucherEntity?>,
) : (LazyListScope) -> Unit {
    /**
     * The class is a function of LazyListScope, so an instance can be passed directly as list
     * content. Because vouchers.value is read here, the list follows the current value each time
     * it is invoked.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { VoucherAddButton(editing, showForm) }

        // An empty list yields exactly two items, the header and the placeholder, and no voucher
        // rows.
        if (vouchers.value.isEmpty()) {
            lazyColumn.item { Text("Belum ada voucher", color = PosColor.Muted) }
        } else {
            // Rows are keyed by voucher id, so each row's remembered values stay attached to its
            // voucher when the order changes.
            lazyColumn.items(
                items = vouchers.value,
                key = VoucherIdKey
            ) { v: VoucherEntity ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(12.dp)).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 gives the text column all width left over after the icons, and long
                    // codes are cut with an ellipsis.
                    Column(Modifier.weight(1f)) {
                        Text(
                            v.code,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = PosColor.Ink,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // A positive quota shows usage against the limit: used 3 with quota 10
                        // gives "3/10 dipakai". Zero or below is shown as unlimited.
                        val quota =
                            if (v.quota > 0) "${v.used}/${v.quota} dipakai" else "${v.used}× dipakai · tak terbatas"
                        Text(
                            "Potongan ${Fmt.rupiah(v.amount)}  ·  $quota",
                            fontSize = 11.sp,
                            color = PosColor.Muted
                        )
                    }
                    // The remembered click handler is rebuilt only when v changes. Tapping it
                    // stores this voucher as the one being edited and then opens the form.
                    val onEdit = remember(v) { EditVoucherClick(v, editing, showForm) }
                    Icon(
                        Icons.Filled.Edit,
                        "Ubah",
                        Modifier.size(20.dp).clickable(onClick = onEdit),
                        tint = PosColor.Muted
                    )
                    Spacer(Modifier.width(12.dp))
                    // Deleting only records the voucher in deleteTarget; nothing is removed from
                    // the list here.
                    val onDelete = remember(v) { DeleteVoucherClick(v, deleteTarget) }
                    Icon(
                        Icons.Filled.Delete,
                        "Hapus",
                        Modifier.size(20.dp).clickable(onClick = onDelete),
                        tint = PosColor.Red
                    )
                }
            }
        }
    }
}

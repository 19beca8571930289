/*
 * The cart: a lazy list of cart rows (CartList, one CartRow per line) and the cart sheet that wraps
 * it with the total and the Draft / Reset / Bayar buttons. Bonus lines are read-only and shown as
 * GRATIS; tebus lines only take +/-; the unit and price editors are offered for ordinary lines, the
 * price editor only when the caller passes onPrice (owner).
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.QtyStepper
import net.lantalin.pos.ui.pos.isBonus
import net.lantalin.pos.ui.pos.isSynthetic
import net.lantalin.pos.ui.theme.PosColor

/** Daftar baris keranjang; [selectedIndex] = baris aktif dari keyboard (-1 = tak ada). */
@Composable
fun CartList(
    lines: List<CartLineEntity>,
    modifier: Modifier = Modifier,
    onQty: (CartLineEntity, Double) -> Unit,
    onRemove: (CartLineEntity) -> Unit,
    onUnit: (CartLineEntity) -> Unit,
    onPrice: ((CartLineEntity) -> Unit)?,
    onQtyTap: (CartLineEntity) -> Unit,
    selectedIndex: Int = -1,
) {
    if (lines.isEmpty()) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Keranjang kosong", color = PosColor.muted, fontSize = 13.sp)
        }
        return
    }
    // Baris yang dipilih lewat keyboard digulir ke tampilan.
    val listState = rememberLazyListState()
    val selected = remember { mutableStateOf(selectedIndex) }.apply { value = selectedIndex }
    LaunchedEffect(selectedIndex) { if (selectedIndex >= 0) scrollToSelectedItem(listState, selected) }
    LazyColumn(modifier.fillMaxSize(), state = listState) {
        items(
            count = lines.size,
            key = CartLineKeyAt(CartLineKey, lines),
            contentType = CartLineContentType(lines),
        ) { i -> CartRowContent(lines, onQty, onRemove, onUnit, onPrice, onQtyTap, selectedIndex)(this, i) }
    }
}

/** Satu baris keranjang: nama, satuan, harga satuan, qty ±, subtotal, hapus. */
@Composable
fun CartRow(
    item: CartLineEntity,
    onQtyDelta: (CartLineEntity, Double) -> Unit,
    onRemove: (CartLineEntity) -> Unit,
    onChangeUnit: (CartLineEntity) -> Unit,
    onEditPrice: ((CartLineEntity) -> Unit)?,
    onEditQty: (CartLineEntity) -> Unit,
    isSelected: Boolean,
) {
    val bonus = item.isBonus()
    val synthetic = item.isSynthetic()
    val net = (item.price - item.diskon).coerceAtLeast(0L)
    Column(
        Modifier.fillMaxWidth().background(if (isSelected) PosColor.Selected else Color.White)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, Modifier.weight(1f), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            if (bonus) {
                Text("GRATIS", color = PosColor.green, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            } else {
                Text(Fmt.ribuan((net * item.qty).toLong()), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chip satuan → ganti satuan (baris biasa saja).
            Text(
                item.unit.ifBlank { "-" },
                Modifier.background(PosColor.primarySoft, RoundedCornerShape(8.dp))
                    .clickable(enabled = !synthetic) { onChangeUnit(item) }
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = PosColor.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
            // Harga satuan; owner dapat mengubahnya.
            Text(
                "@ " + Fmt.ribuan(net),
                Modifier.weight(1f).clickable(enabled = onEditPrice != null && !synthetic) { onEditPrice?.invoke(item) },
                color = if (onEditPrice != null && !synthetic) PosColor.primary else PosColor.mutedInk, fontSize = 12.sp,
            )
            if (bonus) {
                Text(Fmt.qtyUnit(item.qty, item.unit), color = PosColor.mutedInk, fontSize = 12.sp)
            } else {
                QtyStepper(item.qty, { onQtyDelta(item, 1.0) }, { onQtyDelta(item, -1.0) })
                if (!synthetic) {
                    TextButton(onClick = { onEditQty(item) }) { Text("Qty", color = PosColor.primary, fontSize = 12.sp) }
                }
                IconButton(onClick = { onRemove(item) }, modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Filled.Delete, "Hapus", tint = PosColor.Red)
                }
            }
        }
    }
}

/** Keranjang dalam sheet (mode katalog / grid sempit). */
@Composable
fun CartSheet(
    lines: List<CartLineEntity>,
    lineCount: Int,
    grandTotal: Long,
    onQty: (CartLineEntity, Double) -> Unit,
    onRemove: (CartLineEntity) -> Unit,
    onQtyInput: (CartLineEntity) -> Unit,
    onPrice: ((CartLineEntity) -> Unit)?,
    onUnit: (CartLineEntity) -> Unit,
    onCheckout: () -> Unit,
    onDraft: () -> Unit,
    onReset: () -> Unit,
    onClose: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        SheetTitle("Keranjang ($lineCount)", onClose)
        CartHeader(lineCount)
        CartList(
            lines = lines,
            modifier = Modifier.heightIn(min = 120.dp, max = 420.dp),
            onQty = onQty, onRemove = onRemove, onUnit = onUnit, onPrice = onPrice, onQtyTap = onQtyInput,
        )
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Total", Modifier.weight(1f), color = PosColor.mutedInk, fontSize = 13.sp)
            Text(Fmt.rupiah(grandTotal), color = PosColor.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onDraft, modifier = Modifier.height(46.dp)) { Text("Draft") }
            TextButton(onClick = onReset, enabled = lines.isNotEmpty()) { Text("Reset", color = PosColor.Red) }
            Button(
                onClick = onCheckout, enabled = lines.isNotEmpty(), modifier = Modifier.weight(1f).height(46.dp),
                shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
            ) { Text("Bayar", fontWeight = FontWeight.Bold) }
        }
    }
}

/** Judul sheet dengan tombol tutup (dipakai semua sheet kasir). */
@Composable
internal fun SheetTitle(title: String, onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        IconButton(onClick = onClose) { Icon(Icons.Filled.Close, "Tutup", tint = PosColor.mutedInk) }
    }
}

/*
 * The bars of the cashier screen: the top bar (store, unsynced count, today's sales), the customer
 * bar, the search pill and inline search bar, the cart column headings, and the two bottom bars.
 * They hold no state; values come in from PosUiState and taps go out through callbacks.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/** Judul toko, jumlah data belum tersinkron dan omzet hari ini; tombol kembali bila [onExit] ada. */
@Composable
fun PosTopBar(storeName: String, pendingOutbox: Int, todayTotal: Long, onExit: (() -> Unit)?) {
    // Children sit left to right: an optional back button, then a weighted title column that takes
    // the spare width, then the badge. This keeps the badge at the right edge, and the title
    // shrinks first.
    Row(
        Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button is drawn only when a callback is given. Passing null hides it instead of
        // showing a button that does nothing.
        if (onExit != null) {
            IconButton(onClick = onExit) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", tint = PosColor.ink) }
        }
        Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            // A blank or whitespace-only store name falls back to "Kasir", so the title line is
            // never empty.
            Text(storeName.ifBlank { "Kasir" }, color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // todayTotal is passed to Fmt.rupiah unchanged; this bar does no arithmetic on it.
            Text("Hari ini: ${Fmt.rupiah(todayTotal)}", color = PosColor.mutedInk, fontSize = 11.sp)
        }
        // Badge sinkron: baris outbox yang belum terkirim.
        if (pendingOutbox > 0) {
            // The badge appears for any count above zero, so zero and negative counts both hide
            // it. For example, 3 shows "3 belum sinkron".
            Text(
                "$pendingOutbox belum sinkron",
                Modifier.background(PosColor.primarySoft, RoundedCornerShape(10.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
                color = PosColor.Amber, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Pelanggan aktif (Umum atau member) dengan grup harga, hutang lama, saldo dan poin. */
@Composable
fun CustomerBar(
    customerName: String,
    teamName: String,
    grandTotal: Long,
    existingDebt: Long,
    saldo: Long,
    poin: Long,
    onPick: () -> Unit,
    onClear: () -> Unit,
) {
    // The whole row is clickable and calls onPick. The Close button at the end handles its own
    // tap, so clearing the customer does not also open the picker.
    Row(
        Modifier.fillMaxWidth().background(Color.White).clickable(onClick = onPick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Person, null, Modifier.size(20.dp), tint = PosColor.primary)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(customerName, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The info line always starts with the price group. Debt, saldo and poin are added
            // only when each is above zero. For example, debt 0, saldo 15000 and poin 0 give "Grup
            // <teamName> · Saldo " followed by the formatted 15000.
            val info = buildList {
                add("Grup $teamName")
                if (existingDebt > 0) add("Hutang ${Fmt.rupiah(existingDebt)}")
                if (saldo > 0) add("Saldo ${Fmt.rupiah(saldo)}")
                if (poin > 0) add("Poin ${Fmt.ribuan(poin)}")
            }
            // Parts are joined with a middle dot. With only the group present, the line is just
            // "Grup <teamName>".
            Text(info.joinToString(" · "), color = PosColor.mutedInk, fontSize = 11.sp)
        }
        // The grand total is shown beside the customer, so it stays visible while the customer is
        // chosen.
        Text(Fmt.rupiah(grandTotal), color = PosColor.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Kembali ke pelanggan Umum.
        if (customerName != "Umum") {
            // The clear button appears for any name other than exactly "Umum". The comparison is
            // case-sensitive, so "umum" would still show it.
            IconButton(onClick = onClear) { Icon(Icons.Filled.Close, "Hapus pelanggan", tint = PosColor.mutedInk) }
        }
    }
}

/** Pil "cari produk" (mode daftar) dengan tombol kamera. */
@Composable
fun SearchPill(lineCount: Int, onClick: () -> Unit, onScan: () -> Unit) {
    // Modifier order matters here. The first padding is an outer margin, background and border
    // then draw the pill, clickable covers the pill area, and the last start padding only indents
    // the icon inside it.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            .background(Color.White, RoundedCornerShape(24.dp))
            .border(1.dp, PosColor.border, RoundedCornerShape(24.dp))
            .clickable(onClick = onClick).padding(start = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = PosColor.mutedInk)
        // The weighted hint text fills the pill, which keeps the item count and scan button pinned
        // to the right end.
        Text("Cari produk (Spasi)", Modifier.weight(1f).padding(horizontal = 8.dp), color = PosColor.muted, fontSize = 13.sp)
        // The item count is shown only while the cart has at least one line.
        if (lineCount > 0) Text("$lineCount item", color = PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The scan button has its own click handler, so tapping it triggers onScan rather than the
        // pill's onClick.
        IconButton(onClick = onScan) { Icon(Icons.Filled.QrCodeScanner, "Scan kamera", tint = PosColor.primary) }
    }
}

/** Kolom pencarian di badan katalog/grid: spinner saat mencari, hapus teks, tombol kamera. */
@Composable
fun InlineSearchBar(keyword: String, searching: Boolean, onKeyword: (String) -> Unit, onScan: () -> Unit) {
    // The field is fully controlled: it shows keyword as given, and every edit goes out through
    // onKeyword. The caller must feed the new value back for typed text to appear.
    OutlinedTextField(
        value = keyword,
        onValueChange = onKeyword,
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 6.dp),
        placeholder = { Text("Cari produk / barcode", fontSize = 13.sp) },
        leadingIcon = { Icon(Icons.Filled.Search, null) },
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spinner and the clear and scan buttons share one trailing row, so the
                // spinner sits beside the buttons while a search runs.
                if (searching) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                if (keyword.isNotEmpty()) {
                    // The clear button is shown only while keyword is non-empty. Its click action
                    // is built from onKeyword by InlineSearchBarClear.
                    IconButton(onClick = InlineSearchBarClear(onKeyword)) { Icon(Icons.Filled.Close, "Hapus") }
                }
                IconButton(onClick = onScan) { Icon(Icons.Filled.QrCodeScanner, "Scan kamera", tint = PosColor.primary) }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
    )
}

/** Judul kolom keranjang. */
@Composable
fun CartHeader(count: Int) {
    // The headings line up with cart rows. The item label takes the spare width, Qty keeps fixed
    // 24dp side padding, and Subtotal sits at the right end.
    Row(Modifier.fillMaxWidth().background(PosColor.bg).padding(horizontal = 12.dp, vertical = 6.dp)) {
        // count is shown as given; for example, 4 gives "Item (4)".
        Text("Item ($count)", Modifier.weight(1f), color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text("Qty", Modifier.padding(horizontal = 24.dp), color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text("Subtotal", color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/** Bar keranjang ringkas (katalog / grid sempit): ketuk untuk membuka keranjang. */
@Composable
fun CatalogCartBar(lineCount: Int, grandTotal: Long, onOpen: () -> Unit, onCheckout: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Color.White).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the left column opens the cart. The Bayar button beside it handles checkout
        // separately.
        Column(Modifier.weight(1f).clickable(onClick = onOpen)) {
            Text("$lineCount item · Lihat keranjang", color = PosColor.mutedInk, fontSize = 12.sp)
            Text(Fmt.rupiah(grandTotal), color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // Checkout is disabled while lineCount is zero or less, so an empty cart cannot be paid.
        Button(
            onClick = onCheckout, enabled = lineCount > 0, modifier = Modifier.height(46.dp),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
        ) { Text("Bayar", fontWeight = FontWeight.Bold) }
    }
}

/** Bar aksi bawah: daftar draft, reset keranjang (tanpa konfirmasi) dan bayar. */
@Composable
fun BottomActionBar(
    grandTotal: Long,
    draftCount: Int,
    hasLines: Boolean,
    onCheckout: () -> Unit,
    onOpenDraft: () -> Unit,
    onReset: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().background(Color.White).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The draft button is always enabled, even when draftCount is zero, so the draft list can
        // be opened while it is empty.
        OutlinedButton(onClick = onOpenDraft, modifier = Modifier.height(46.dp)) { Text("Draft ($draftCount)") }
        // Reset is disabled and drawn in the muted colour when the cart has no lines. When
        // enabled, it calls onReset directly.
        TextButton(onClick = onReset, enabled = hasLines) { Text("Reset", color = if (hasLines) PosColor.Red else PosColor.muted) }
        // Pay takes all the width left after the draft and reset buttons. It follows the same
        // hasLines rule as Reset.
        Button(
            onClick = onCheckout, enabled = hasLines, modifier = Modifier.weight(1f).height(46.dp),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
        ) { Text("Bayar ${Fmt.rupiah(grandTotal)}", fontWeight = FontWeight.Bold) }
    }
}

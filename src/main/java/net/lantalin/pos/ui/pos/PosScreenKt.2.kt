/*
 * Renders a modal help dialog with a fixed table of keyboard shortcuts, one row per entry, each
 * showing a key badge and a description. The dialog holds no state of its own. The caller decides
 * when it is shown and learns of closing only through onClose, so it must stop composing the
 * dialog once that callback fires.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

// Dialog listing the keyboard shortcuts available on the cashier screen.
@Composable
private fun ShortcutHelpDialog(onClose: () -> Unit) {
    // Pairs of key label and description, shown in list order. The last entry describes keys used
    // inside product search rather than one combination. The list is rebuilt on every
    // recomposition.
    val rows = listOf(
        "Spasi" to "Buka pencarian produk",
        "↑ / ↓" to "Pilih baris keranjang",
        "→ / ←" to "Tambah / kurangi qty baris",
        "Shift + angka" to "Set jumlah baris terpilih (tahan Shift; titik untuk desimal, mis. 0.5)",
        "Delete / ⌫" to "Hapus baris terpilih",
        "Ctrl + P" to "Pilih pelanggan",
        "Ctrl + T" to "Tambah pelanggan",
        "Ctrl + H" to "Ganti harga baris (owner)",
        "Ctrl + S" to "Ganti satuan baris terpilih",
        "Ctrl + D" to "Simpan sebagai draft",
        "Ctrl + L" to "Buka daftar draft (↑/↓ pilih, Enter buka, Del hapus)",
        "Ctrl + K" to "Reset / kosongkan keranjang",
        "Enter" to "Bayar (checkout)",
        "Ctrl + W" to "Tutup modal (atau tombol Back)",
        "Ctrl + /" to "Daftar pintasan ini",
        "Di pencarian" to "↑/↓ pilih · ←/→ qty · Enter tambah & tutup",
    )
    // Both onDismissRequest (outside tap or back press) and the confirm button call onClose, so
    // every way out goes through one callback. No dismiss button is supplied.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose) { Text("Tutup") }
        },
        title = { Text("Pintasan Keyboard") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each Pair is destructured into the badge text and the description text.
                rows.forEach { (key, label) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The fixed 112dp badge width lines the descriptions up in one column. A
                        // long key label wraps inside the badge instead of pushing the description
                        // sideways.
                        Box(
                            Modifier
                                .width(112.dp)
                                .background(PosColor.primarySoft, RoundedCornerShape(8.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text(
                                key,
                                color = PosColor.primary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        Text(label, color = PosColor.mutedInk, fontSize = 13.sp)
                    }
                }
            }
        },
        containerColor = Color.White,
    )
}

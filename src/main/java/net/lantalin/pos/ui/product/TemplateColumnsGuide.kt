/*
 * Renders a white rounded card that lists each template column with its letter and a fill-in hint,
 * then adds notes on price columns per customer group and on multi-unit rows. The headers come
 * from ExcelProducts.templateHeaders for the current teams, so the guide follows whatever team
 * list the shared state holds.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.ui.theme.PosColor

/** Panduan kolom — mencerminkan header template yang dihasilkan (harga diturunkan dari kelompok). */
@Composable
internal fun LazyItemScope.TemplateColumnsGuide(
    teams: MutableState<List<TeamEntity>>,
) {
                // Reading teams.value during composition makes this item recompose when the team
                // list is replaced; the local name shadows the parameter.
                val teams = teams.value
                Column(
                    Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text("Kolom template", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = PosColor.ink)
                    // The default team's name labels the base price column; with no default team
                    // or an empty list it falls back to Umum.
                    val defLabel = teams.firstOrNull { it.isDefault }?.name ?: "Umum"
                    ExcelProducts.templateHeaders(teams).forEachIndexed { i, h ->
                        val req = when {
                            // Hints are matched by exact header text, so a header whose text
                            // differs from these falls through to the else hint.
                            h == "Nama Produk" -> "wajib · jadi kunci kelompok"
                            h == "Kategori" -> "opsional, dibuat otomatis"
                            h == "Satuan" -> "mis. RTG, DUS (default PCS)"
                            h == "Isi" -> "satuan dasar per satuan ini"
                            // This branch must come before the startsWith check: with defLabel
                            // Umum, the header Harga Jual - Umum gets the base-price hint, while
                            // any other Harga Jual - column is optional and follows Umum when
                            // empty.
                            h == "Harga Jual - $defLabel" -> "harga dasar, mis. 4000"
                            h.startsWith("Harga Jual - ") -> "opsional · kosong = ikut $defLabel"
                            h == "Harga Modal" -> "opsional (HPP)"
                            h == "Stok Awal" -> "di baris satuan dasar"
                            h == "Stok Minimal" -> "opsional"
                            else -> "opsional, digenerate bila kosong"
                        }
                        // Each line shows the letter ExcelProducts.colLetter returns for index i,
                        // then the header and its hint.
                        GuideLine("${ExcelProducts.colLetter(i)} $h", req)
                    }
                    Text(
                        "Kolom harga mengikuti Kelompok Pelanggan yang ada sekarang. Tambah kelompok (mis. Grosir) di Kelola → Kelompok Pelanggan, lalu unduh ulang template.",
                        fontSize = 10.sp, color = PosColor.muted,
                    )
                    Text(
                        "Multi-satuan: pakai NAMA PRODUK yang sama di beberapa baris — tiap baris satu satuan. Isi = jumlah satuan dasar (mis. RTG Isi 1, DUS Isi 10). " +
                            "Satuan dasar = Isi 1; stok diisi di baris satuan dasar (dalam satuan terkecil).",
                        fontSize = 10.sp, color = PosColor.muted,
                    )
                }
}

/*
 * Adds one lazy-list item holding a settings card where the cashier layout is chosen. The caller
 * owns displayMode; each of the three options reads it to decide whether it is marked selected
 * and, when chosen, writes its own string into it.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.app.DisplayOption
import net.lantalin.pos.ui.theme.PosColor

/** Pemilihan mode tampilan kasir: List / Grid / Katalog. */
internal fun LazyListScope.settingsDisplayModeItem(displayMode: MutableState<String>) {
    item {
        Card("Tampilan Penjualan") {
            Text("Tata letak produk di layar kasir.", color = PosColor.Muted, fontSize = 11.sp)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The remembered handlers survive recomposition, while the selected flag is
                // recomputed from displayMode each time.
                DisplayOption(
                    "list", "List",
                    "Cari produk lalu masuk keranjang. Cocok toko kelontong & grosir.",
                    displayMode.value == "list",
                    remember { { displayMode.value = "list" } }
                )
                DisplayOption(
                    "grid", "Grid",
                    "Kartu produk, ketuk untuk tambah. Cocok resto & menu cepat.",
                    displayMode.value == "grid",
                    remember { { displayMode.value = "grid" } }
                )
                // Each option compares against a different string, so at most one shows selected;
                // a stored value other than the three selects none.
                DisplayOption(
                    "katalog", "Katalog",
                    "Produk tampil penuh dengan tombol keranjang. Cocok etalase berfoto.",
                    displayMode.value == "katalog",
                    remember { { displayMode.value = "katalog" } }
                )
            }
        }
    }
}

/*
 * Builds the license screen's lazy-list items from the current LicenseUi state. It always adds a
 * header, then either the serial activation item or, under a full license, a card whose button
 * opens the release dialog. Because the class is itself a LazyListScope function, an instance can
 * be passed directly as a LazyColumn content block. Its only write is to showRelease; the serial,
 * view model, fingerprint and device info are passed through unchanged to LicenseActivationItem.
 */
package net.lantalin.pos.ui.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.license.LicenseManager
import net.lantalin.pos.license.LicenseState
import net.lantalin.pos.ui.theme.PosColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// LazyColumn content of the license screen: header, activation (when not
// premium) and the "move to a new phone" card (when premium).
class LicenseLazyContent(
    private val ui: State<LicenseUi>,
    private val serial: MutableState<String>,
    private val vm: LicenseViewModel,
    private val fingerprint: String,
    private val deviceInfo: String,
    private val showRelease: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Each call adds the header first and then exactly one more item, because the two conditions
     * below test the same state with opposite results. ui.value is read on every call, so the
     * choice follows whatever state is current at that moment.
     */
    override fun invoke(lazyColumn: LazyListScope) = lazyColumn.run {
        item { LicenseHeaderItem(ui) }
        // Aktivasi disembunyikan saat sudah premium.
        if (ui.value.state !is LicenseState.Full) {
            item {
                LicenseSerialItem(serial, ui, vm, fingerprint, deviceInfo)
            }
        }
        // Kartu "Pindah ke HP Baru" hanya saat premium.
        if (ui.value.state is LicenseState.Full) {
            item {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(14.dp))
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("Pindah ke HP Baru", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = PosColor.ink)
                    Text(
                        "Lepaskan lisensi dari HP ini untuk dipakai di HP lain. Data toko diunggah " +
                            "otomatis (saat online) agar bisa dipulihkan di HP baru. HP ini akan turun ke Versi Gratis.",
                        fontSize = 11.sp, color = PosColor.muted,
                    )
                    // The remembered lambda with no keys keeps one onClick instance across
                    // recompositions of this item. A press only raises the flag and starts no
                    // release by itself.
                    Button(
                        // Opens the release confirmation dialog.
                        onClick = remember { LicenseShowReleaseAction(showRelease) },
                        enabled = !ui.value.busy,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = PosColor.red,
                        ),
                    ) {
                        // While ui.value.busy is true, the button is disabled and shows an 18 dp
                        // spinner in place of its label, so no further tap reaches onClick until
                        // busy turns false again.
                        if (ui.value.busy) CircularProgressIndicator(
                            Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        ) else LicenseButtonLabel(ui)
                    }
                }
            }
        }
    }
}

/** Status lisensi perangkat ini dan kode perangkatnya. */
@Composable
fun LicenseHeaderItem(ui: State<LicenseUi>) {
    val ctx = LocalContext.current
    val deviceCode = remember { LicenseManager.deviceCode(ctx) }
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val state = ui.value.state
        Text("Status Lisensi", fontSize = 11.sp, color = PosColor.muted)
        when {
            ui.value.loading -> Text("Memuat…", color = PosColor.muted)
            state is LicenseState.Full -> {
                Text("Versi Full", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = PosColor.green)
                // exp is in epoch seconds.
                Text("Serial ${state.serial} · berlaku s/d ${SimpleDateFormat("dd MMM yyyy", Locale("id", "ID")).format(Date(state.expiresAt * 1000))}", fontSize = 12.sp, color = PosColor.ink)
            }
            else -> {
                Text("Versi Gratis", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = PosColor.ink)
                Text(
                    "Maks ${LicenseManager.FREE_MAX_PRODUCTS} produk dan ${LicenseManager.FREE_MAX_TX_PER_DAY} transaksi per hari.",
                    fontSize = 12.sp, color = PosColor.muted,
                )
            }
        }
        Text("Kode perangkat: $deviceCode", fontSize = 12.sp, color = PosColor.mutedInk)
    }
}

/*
 * Builds the settings screen's lazy-list content as a function object. Invoking it with a
 * LazyListScope appends items that read and write the MutableState fields it was built with, so
 * the caller owns all state and this class only renders and changes it. The display-mode card is
 * always added. The restaurant, tax, owner WhatsApp and product-wipe items are added only when
 * SyncHub.isClient is false. The wipe button only opens the confirmation by setting showClear; the
 * deletion itself happens after a PIN is entered.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.ui.theme.PosColor

/**
 * Each field is a state object owned by the caller. The items read its value during composition,
 * so a write from here or from the caller redraws them.
 */
internal class SettingsLazyColumnContent(
    private val displayMode: MutableState<String>,
    private val resto: MutableState<Boolean>,
    private val taxEnabled: MutableState<Boolean>,
    private val taxPercent: MutableState<String>,
    private val taxType: MutableState<String>,
    private val ownerWa: MutableState<String>,
    private val autoWa: MutableState<Boolean>,
    private val loaded: MutableState<Boolean>,
    private val clearPin: MutableState<String>,
    private val clearErr: MutableState<String?>,
    private val showClear: MutableState<Boolean>,
    private val prodCount: MutableState<Int>,
) : (LazyListScope) -> Unit {
    /**
     * Items are appended in call order, so the display mode card comes first and the danger zone
     * last. On a client only the first item is added.
     */
    override fun invoke(listScope: LazyListScope) {
                listScope.settingsDisplayModeItem(displayMode)
                // The state objects themselves are passed, not their values, so these items can
                // write changes back into the same state the caller reads.
                if (!SyncHub.isClient()) listScope.item { RestoItem(resto) }
                if (!SyncHub.isClient()) listScope.item { TaxItem(taxEnabled, taxPercent, taxType) }
                if (!SyncHub.isClient()) listScope.item { OwnerWaItem(ownerWa, autoWa) }

                // Zona berbahaya: menghapus seluruh data produk
                if (!SyncHub.isClient()) listScope.item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFFEF2F2), RoundedCornerShape(14.dp))
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            "Zona Berbahaya",
                            color = PosColor.red,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "Menghapus SEMUA produk, stok, harga grup, dan varian secara permanen. Riwayat transaksi tetap ada. Tindakan ini tidak bisa dibatalkan.",
                            color = PosColor.mutedInk,
                            fontSize = 11.sp,
                        )
                        // remember keeps one lambda across recompositions. A tap clears clearErr
                        // to null and clearPin to empty, so the confirmation opened through
                        // showClear never shows an earlier attempt's error or digits.
                        val onWipeTap = remember { { showClear.value = true; clearErr.value = null; clearPin.value = "" } }
                        Button(
                            onClick = onWipeTap,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp),
                            enabled = loaded.value, shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = PosColor.red),
                        ) {
                            // The label reads prodCount during composition. For example, 42
                            // products gives "Hapus Semua Produk (42)", and the label redraws when
                            // the count changes, such as to 0 after a wipe.
                            Text(
                                "Hapus Semua Produk (${prodCount.value})",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }

    }
}

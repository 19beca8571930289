/*
 * Shows the footer-code choices as three chips that share one string state. Each chip is selected
 * when the state equals its code, and its action writes that code back.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

import net.lantalin.pos.ui.theme.PosColor

internal class FooterCodeOptions(
    private val footerCode: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(
            "Kode berisi nomor nota, tercetak di bagian bawah struk.",
            color = PosColor.muted,
            fontSize = 11.sp
        )
        // remember without keys keeps each action object across recompositions. This works because
        // the state reference they hold never changes.
        OptionChip(
            "QR Code",
            footerCode.value == "qr",
            remember { QrFooterCodeAction(footerCode) }
        )
        OptionChip(
            "Barcode batang (kecil)",
            footerCode.value == "barcode",
            remember { BarcodeFooterCodeAction(footerCode) }
        )
        OptionChip(
            "Tidak pakai kode",
            footerCode.value == "none",
            remember { NoFooterCodeAction(footerCode) }
        )
    }
}

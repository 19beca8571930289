/*
 * Renders the receipt preview as a lazy list item: a titled card with a short muted caption, and
 * below it a receipt preview drawn from four store texts and seven text styles. Every value is
 * read from its state during composition, so a change to any of those states recomposes the card
 * and the preview shows the new text or style. No state is written here; other code owns and
 * updates these states.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.ui.theme.PosColor

/** Kartu pratinjau struk (preview hasil cetak). Digambar via ReceiptPreview. */
internal class PrintSettingsPreviewItem(
    private val storeNameDelegate: MutableState<String>,
    private val storeAddrDelegate: MutableState<String>,
    private val storePhoneDelegate: MutableState<String>,
    private val storeFooterDelegate: MutableState<String>,
    private val nameDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val addressDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val phoneDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val infoDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val productDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val totalDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val footerDelegate: MutableState<ReceiptDoc.TextStyle>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CardBox("Preview Hasil Cetak") {
            Text("Perkiraan tampilan struk tercetak.", color = PosColor.muted, fontSize = 11.sp)
            // The four store strings come first, followed by the styles in the same order the save
            // action builds PrintStyle with; ReceiptPreview takes them all by position.
            ReceiptPreview(
                storeNameDelegate.value,
                storeAddrDelegate.value,
                storePhoneDelegate.value,
                storeFooterDelegate.value,
                nameDelegate.value,
                addressDelegate.value,
                phoneDelegate.value,
                infoDelegate.value,
                productDelegate.value,
                totalDelegate.value,
                footerDelegate.value,
            )
        }
    }
}

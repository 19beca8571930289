package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState

/** Kode kaki struk: QR code berisi nomor nota. */
internal class QrFooterCodeAction(private val footerCode: MutableState<String>) : () -> Unit {
    override operator fun invoke() {
        footerCode.value = "qr"
    }
}

/** Kode kaki struk: barcode batang berisi nomor nota. */
internal class BarcodeFooterCodeAction(private val footerCode: MutableState<String>) : () -> Unit {
    override operator fun invoke() {
        footerCode.value = "barcode"
    }
}

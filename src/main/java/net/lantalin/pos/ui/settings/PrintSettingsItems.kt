/*
 * Fills a lazy column with the print-settings rows: a store card, one style editor per receipt
 * section, the footer-code card and a closing item. Every row gets the caller's MutableState
 * objects, so edits in any row write straight into state the caller owns and reads.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.print.ReceiptDoc

internal class PrintSettingsItems(
    private val storeName: MutableState<String>,
    private val storeAddr: MutableState<String>,
    private val storePhone: MutableState<String>,
    private val storeFooter: MutableState<String>,
    private val name: MutableState<ReceiptDoc.TextStyle>,
    private val address: MutableState<ReceiptDoc.TextStyle>,
    private val phone: MutableState<ReceiptDoc.TextStyle>,
    private val info: MutableState<ReceiptDoc.TextStyle>,
    private val product: MutableState<ReceiptDoc.TextStyle>,
    private val total: MutableState<ReceiptDoc.TextStyle>,
    private val footer: MutableState<ReceiptDoc.TextStyle>,
    private val footerCode: MutableState<String>
) : (LazyListScope) -> Unit {
    override operator fun invoke(lazyColumn: LazyListScope) {
        // The store card receives the store texts and all seven styles, while each per-section row
        // below gets only one.
        lazyColumn.item {
            PrintSettingsPreviewItem(
                storeName,
                storeAddr,
                storePhone,
                storeFooter,
                name,
                address,
                phone,
                info,
                product,
                total,
                footer
            )(this)
        }
        // Rows appear in the order they are added, so moving a call moves its row on screen.
        lazyColumn.item {
            PrintSettingsStyleItem(name, "Nama Toko")(this)
        }
        lazyColumn.item {
            PrintSettingsStyleItem(address, "Alamat")(this)
        }
        lazyColumn.item {
            PrintSettingsStyleItem(phone, "Telepon")(this)
        }
        lazyColumn.item {
            PrintSettingsStyleItem(info, "Info Transaksi (No/Tgl/Kasir/Plgn)")(this)
        }
        lazyColumn.item {
            PrintSettingsStyleItem(product, "Nama Produk")(this)
        }
        lazyColumn.item {
            PrintSettingsStyleItem(total, "Total & Bayar")(this)
        }
        lazyColumn.item {
            PrintSettingsStyleItem(footer, "Pesan Bawah (Footer)")(this)
        }
        lazyColumn.item {
            PrintSettingsFooterCodeItem(footerCode)(this)
        }
        // A fixed content lambda with no state forms the final row.
        lazyColumn.item(
            content = PrintSettingsScreenLambdas.bottomSpacer
        )
    }
}

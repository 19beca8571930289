/*
 * Backs the purchase screens. It exposes purchase history, accounts, suppliers and item-search
 * results as StateFlows, and a one-shot message flow that reports success or error text. Actions
 * run repository calls in viewModelScope, set the message and then call the caller's onDone. A
 * purchase order can be shared as a PNG image through WhatsApp or a chooser, or printed on the
 * saved Bluetooth printer.
 */
package net.lantalin.pos.ui.purchase

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseHistoryRow
import net.lantalin.pos.data.db.PurchaseItemEntity
import net.lantalin.pos.data.db.SupplierEntity
import net.lantalin.pos.data.db.SupplierPriceRow
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.PurchaseOrderDoc
import net.lantalin.pos.data.print.PurchaseOrderImage
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt

class PurchaseViewModel(
    private val repo: PosRepository
) : ViewModel() {

    /**
     * Always builds a PurchaseViewModel from the given repository, whatever modelClass asks for.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PurchaseViewModel(repo) as T
        }
    }

    /**
     * Holds the latest success or error text, with null meaning nothing to show. It keeps that
     * value until consumeMessage resets it.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    /** Riwayat pembelian (untuk daftar). */
    val purchases = repo.purchasesFlow().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * Loaded once instead of observed, so it changes only when refreshSuppliers runs or
     * addSupplier reloads it.
     */
    private val _suppliers = MutableStateFlow<List<SupplierEntity>>(emptyList())
    val suppliers = _suppliers.asStateFlow()

    init { refreshSuppliers() }

    fun refreshSuppliers() = viewModelScope.launch { _suppliers.value = repo.suppliersOnce() }

    /** Tambah supplier; supplier yang baru tersimpan diteruskan ke [onDone]. */
    fun addSupplier(name: String, phone: String, onDone: (SupplierEntity) -> Unit) = viewModelScope.launch {
        // A blank phone is stored as null, and no address is set here.
        repo.saveSupplier(id = null, name = name, phone = phone.takeIf { it.isNotBlank() }, address = null)
            .onSuccess {
                val list = repo.suppliersOnce()
                _suppliers.value = list
                // The new supplier is found by trimmed name, ignoring case, and the last match in
                // the reloaded list wins. If nothing matches, onDone is skipped but the message is
                // still set.
                list.lastOrNull { it.name.equals(name.trim(), ignoreCase = true) }?.let(onDone)
                _message.value = "Supplier ditambahkan"
            }
            .onFailure { _message.value = it.message }
    }

    // ---------- Pick item ----------
    // Cari item untuk ditambahkan ke pembelian.
    private val _pickResults = MutableStateFlow<List<ProductRow>>(emptyList())
    val pickResults = _pickResults.asStateFlow()

    fun searchItems(q: String) = viewModelScope.launch {
        // Each call replaces the earlier results. The search passes the fixed argument "umum" and
        // caps the list at 60 rows.
        _pickResults.value = repo.searchStockProducts(q, "umum", 60)
    }

    /**
     * These suspend lookups pass straight through to the repository on the caller's coroutine.
     */
    suspend fun itemsOf(id: String): List<PurchaseItemEntity> = repo.purchaseItems(id)

    /** Harga beli terakhir per SKU. */
    suspend fun lastCost(sku: String): Long? = repo.lastPurchaseCost(sku)

    /** Riwayat pembelian suatu SKU. */
    suspend fun historyOf(sku: String): List<PurchaseHistoryRow> = repo.purchaseHistoryOf(sku)

    suspend fun supplierPricesOf(sku: String): List<SupplierPriceRow> = repo.supplierPricesOf(sku)

    fun save(
        supplierId: String?,
        supplierName: String,
        note: String,
        items: List<PosRepository.PurchaseItemDraft>,
        paid: Long,
        accountId: String?,
        onDone: () -> Unit
    ) = viewModelScope.launch {
        // onDone runs only on success. On failure the exception message is shown, and a null
        // message just clears the current one.
        repo.savePurchase(supplierId, supplierName, note, items, paid, accountId)
            .onSuccess { _message.value = "Pembelian tersimpan, stok ditambah"; onDone() }
            .onFailure { _message.value = it.message }
    }

    fun payDebt(
        purchaseId: String,
        amount: Long,
        accountId: String,
        onDone: () -> Unit
    ) = viewModelScope.launch {
        // Same pattern as save: a message plus onDone on success, and the error text only on
        // failure.
        repo.payPurchaseDebt(purchaseId, amount, accountId)
            .onSuccess { _message.value = "Pembayaran hutang tersimpan"; onDone() }
            .onFailure { _message.value = it.message }
    }

    /** Kirim daftar pesanan sebagai gambar [PurchaseOrderImage] ke WhatsApp (langsung ke
     *  nomor supplier bila nomornya valid), atau lewat chooser bila WhatsApp tidak ada
     *  atau gagal dibuka. */
    fun sharePurchaseOrder(
        context: Context,
        supplierName: String,
        items: List<PosRepository.PurchaseItemDraft>,
        phone: String
    ) = viewModelScope.launch {
        // The store profile is read first, and its name is used for both the image and the share
        // text. Rendering, writing and URI creation then run on Dispatchers.IO.
        val store = repo.storeProfile()
        val toSend: Uri
        try {
            toSend = withContext(Dispatchers.IO) {
                val bmp = PurchaseOrderImage.build(store.name, supplierName, Fmt.human(Fmt.now()), items)
                val dir = File(context.cacheDir, "shared").apply { mkdirs() }
                // The timestamped name gives each share a new file under cacheDir/shared. mkdirs
                // makes sure the folder exists.
                val file = File(dir, "pesanan-${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            }
        } catch (e: Exception) {
            // Any failure while building or saving the image ends sharing here, with the exception
            // text or a fallback message.
            _message.value = e.message ?: "Gagal membuat gambar pesanan"; return@launch
        }

        val baseIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, toSend)
            putExtra(Intent.EXTRA_TEXT, "Daftar pesanan - ${store.name}")
            // Lets the receiving app read the FileProvider content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Picks the first installed client, checking the regular package before the business one.
        // getPackageInfo throws for a missing package, which runCatching turns into a failure.
        val client = listOf("com.whatsapp", "com.whatsapp.w4b")
            .firstOrNull { pkg -> runCatching { context.packageManager.getPackageInfo(pkg, 0) }.isSuccess }
        val msisdn = phone.waNumber()

        try {
            when {
                // With both a client and a valid number, the image opens straight in that chat
                // through the jid extra. With only a client, WhatsApp lets the user pick the chat.
                // Otherwise the system chooser is shown.
                client != null && msisdn != null ->
                    context.startActivity(baseIntent.setPackage(client).putExtra("jid", "$msisdn@s.whatsapp.net"))
                client != null -> context.startActivity(baseIntent.setPackage(client))
                else -> context.startActivity(Intent.createChooser(baseIntent, "Bagikan daftar pesanan"))
            }
        } catch (e: Exception) {
            runCatching {
                // The fallback clears the package so any app can receive the image. A failure here
                // is swallowed silently.
                context.startActivity(Intent.createChooser(baseIntent.setPackage(null), "Bagikan daftar pesanan"))
            }
        }
    }

    /** Normalisasi nomor HP ke format WhatsApp (digit saja, diawali 62). Null kalau kosong/invalid. */
    private fun String.waNumber(): String? {
        // For example, "0812-3456-7890" becomes the digits "081234567890", then "6281234567890",
        // which has 13 digits and is accepted. "8123" becomes "628123", only 6 digits, so it
        // returns null. Digits with any other prefix are left as they are.
        var d = filter { it.isDigit() }
        if (d.isEmpty()) return null
        when {
            d.startsWith("62") -> Unit
            d.startsWith("0") -> d = "62" + d.drop(1)
            d.startsWith("8") -> d = "62$d"
        }
        return if (d.length in 9..15) d else null
    }

    /** Cetak daftar pesanan ke printer Bluetooth yang tersimpan. */
    fun printPurchaseOrder(
        context: Context,
        supplierName: String,
        items: List<PosRepository.PurchaseItemDraft>,
        onNeedPrinter: (() -> Unit)? = null
    ) = viewModelScope.launch {
        // Checks run in order: a saved printer, then permission, then Bluetooth being on.
        // onNeedPrinter is called only for the first two cases.
        val mac = repo.printerMac()
        if (mac == null) {
            toast(context, "Printer belum dipilih. Pilih printer dulu.")
            onNeedPrinter?.invoke(); return@launch
        }
        if (!BluetoothPrinter.hasPermission(context)) { toast(context, "Izin Bluetooth belum diberikan"); onNeedPrinter?.invoke(); return@launch }
        if (!BluetoothPrinter.isEnabled(context)) { toast(context, "Nyalakan Bluetooth dulu"); return@launch }
        toast(context, "Mencetak…")
        val store = repo.storeProfile()
        val paper = repo.printerPaper()
        // The paper setting is passed so the document is laid out for the saved printer.
        val data = PurchaseOrderDoc.build(store.name, supplierName, Fmt.human(Fmt.now()), items, paper)
        // The toast shows either the success text or the send error, so the user always gets
        // feedback.
        val msg = try { BluetoothPrinter.send(context, mac, data); "Pesanan tercetak" }
        catch (e: Exception) { e.message ?: "Gagal mencetak pesanan" }
        toast(context, msg)
    }

    /**
     * Shows a short toast on the given context.
     */
    private fun toast(context: Context, msg: String) =
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    /**
     * The UI calls this after showing a message so the same text isn't shown again.
     */
    fun consumeMessage() { _message.value = null }

    /** Daftar akun beserta saldonya. */
    val accounts = repo.accountsWithBalanceFlow().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )
}

/*
 * Prints a draft receipt to a Bluetooth thermal printer and shares a rendered receipt image,
 * preferring WhatsApp. printDraft checks the printer address, permission and adapter state in that
 * order, then builds bytes from draft lines and the store profile, and reports the outcome by
 * toast. shareReceipt takes the receipt from the UI state, renders it to a URI on the IO
 * dispatcher, and picks a target app. waNumber turns the phone text into digits for a direct chat.
 */
package net.lantalin.pos.ui.pos

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import net.lantalin.pos.data.db.DraftEntity
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.data.repo.PosRepository

class PosViewModel : ViewModel() {
    private val repo = ServiceLocator.repo
    /**
     * shareReceipt reads the receipt and store from this state, and writes render errors back into
     * it through copy.
     */
    private val _state = MutableStateFlow(PosUiState())

    /** Cetak struk draft ke printer thermal (tidak membuat transaksi). */
    fun printDraft(context: Context, draft: DraftEntity, onNeedPrinter: (() -> Unit)? = null) = viewModelScope.launch {
        val mac = repo.printerMac()
        // A missing printer or permission also invokes onNeedPrinter. A disabled adapter only
        // shows a toast.
        if (mac == null) { toast(context, "Printer belum dipilih. Pilih printer dulu."); onNeedPrinter?.invoke(); return@launch }
        if (!BluetoothPrinter.hasPermission(context)) {
            toast(context, "Izin Bluetooth belum diberikan"); onNeedPrinter?.invoke(); return@launch
        }
        if (!BluetoothPrinter.isEnabled(context)) { toast(context, "Nyalakan Bluetooth dulu"); return@launch }

        val lines = repo.draftLines(draft.id)
        // An empty draft stops here, before any bytes are built or the printer is contacted.
        if (lines.isEmpty()) { toast(context, "Draft kosong"); return@launch }
        toast(context, "Mencetak nota draft…")

        val s = repo.storeProfile()
        val bytes = ReceiptDoc.buildDraft(
            draft, lines,
            ReceiptDoc.Store(s.name, s.address, s.phone, s.footer),
            paperMm = repo.printerPaper().toInt(),
        )
        // Any exception from send becomes the toast text, using its message when it has one.
        val msg = try {
            BluetoothPrinter.send(context, mac, bytes)
            "Nota draft tercetak"
        } catch (e: Exception) {
            e.message ?: "Gagal mencetak nota draft"
        }
        toast(context, msg)
    }

    /** Bagikan struk ke WhatsApp: render struk jadi gambar lalu kirim ke WA. */
    fun shareReceipt(context: Context, phone: String = "") = viewModelScope.launch {
        val receipt = _state.value.receipt ?: return@launch
        // Falls back to the repository profile when the state has no store.
        val store = _state.value.store ?: repo.storeProfile()
        val uri = try {
            withContext(Dispatchers.IO) { receiptUri(receipt, store, context) }   // render gambar struk
        } catch (e: Exception) {
            _state.value = _state.value.copy(error = e.message ?: "Gagal membuat gambar struk"); return@launch
        }
        val base = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, "Struk ${receipt.order.invoiceNo} - ${store.name}")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Takes the first installed package, regular before business. getPackageInfo throws for an
        // absent package, so isSuccess marks it installed.
        val wa = listOf("com.whatsapp", "com.whatsapp.w4b").firstOrNull {
            runCatching { context.packageManager.getPackageInfo(it, 0) }.isSuccess
        }
        val msisdn = waNumber(phone)
        try {
            when {
                wa != null && msisdn != null ->
                    context.startActivity(base.setPackage(wa).putExtra("jid", "$msisdn@s.whatsapp.net"))  // langsung ke chat
                wa != null -> context.startActivity(base.setPackage(wa))                                   // buka WA, pilih kontak
                else -> context.startActivity(Intent.createChooser(base, "Bagikan struk"))
            }
        } catch (e: Exception) {
            // If a targeted launch fails, this retries with a chooser and no package set. A second
            // failure is swallowed.
            runCatching { context.startActivity(Intent.createChooser(base.setPackage(null), "Bagikan struk")) }
        }
    }

    /** Normalisasi nomor ke format wa.me (khusus Indonesia). null = tidak valid → biarkan pengguna pilih kontak di WA. */
    private fun waNumber(raw: String): String? {
        val d = raw.filter { it.isDigit() }
        if (d.isEmpty()) return null
        // Example: "0812 3456 7890" gives the digits "081234567890", which becomes "6281234567890"
        // (13 digits, valid). Digits with other leading characters are kept unchanged.
        val n = when {
            d.startsWith("62") -> d
            d.startsWith("0") -> "62" + d.drop(1)
            d.startsWith("8") -> "62$d"
            else -> d
        }
        // Accepts only 9 to 15 digits inclusive. Anything else returns null, which leads to the
        // contact picker.
        return if (n.length in 9..15) n else null   // batas E.164
    }

    private fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

}

/*
 * Holds the point-of-sale screen state in one MutableStateFlow and changes it only by copying the
 * current PosUiState, so each action swaps a single snapshot. Sheet actions switch which bottom
 * sheet is active and clear that sheet's targets, and the price editor is gated by the owner flag
 * and by whether the line is synthetic. Both print paths run the same checks in order: printer
 * address, Bluetooth permission, Bluetooth enabled. Then they load the store profile, paper and
 * style from the repository, build the bytes with ReceiptDoc and send them, showing every outcome
 * as a toast.
 */
package net.lantalin.pos.ui.pos

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.data.repo.PosRepository

/** Item virtual (Add/Custom item) — harganya tidak bisa diubah lewat editor harga. */
fun isSynthetic(l: CartLineEntity) = l.productId.startsWith("custom:") || l.productId.startsWith("svc:")

class PosViewModel : ViewModel() {
    private val repo = PosRepository()
    // Every mutator reads _state.value and writes a copy.
    private val _state = MutableStateFlow(PosUiState())
    // Gates openPriceEditor only.
    private var isOwner = false

    // Cancelled whenever the search sheet is reopened, so no earlier search job is still running
    // once the query has been reset.
    private var searchJob: Job? = null

    /** Hapus draf tanpa dicetak. */
    fun deleteDraft(draft: net.lantalin.pos.data.db.DraftEntity): Job {
        return viewModelScope.launch { repo.deleteDraft(draft) }
    }

    /** CHECKOUT ditolak kalau keranjang kosong; SEARCH selalu dibuka dengan pencarian kosong. */
    fun openSheet(sheet: PosSheet) {
        val s = _state.value
        // An empty cart keeps the current sheet and only sets a message, so checkout never opens
        // with zero lines.
        if (sheet == PosSheet.CHECKOUT && s.lines.isEmpty()) {
            _state.value = s.copy(message = "Keranjang masih kosong")
            return
        }
        if (sheet == PosSheet.SEARCH) {
            searchJob?.cancel()
            // For example, reopening search after a query "kopi" shows an empty query, no hits and
            // searching false.
            _state.value = s.copy(activeSheet = sheet, searchQuery = "", searchHits = emptyList(), searching = false)
            return
        }
        _state.value = s.copy(activeSheet = sheet)
    }
    fun closeSheet() {
        // Clears every sheet-specific target, so a later sheet never sees a stale variant, hours
        // or price target.
        _state.value = _state.value.copy(
            activeSheet = PosSheet.NONE,
            variantChoices = emptyList(), variantProduct = null, hoursTarget = null, priceTarget = null,
        )
    }

    fun openPriceEditor(line: CartLineEntity) {
        // Returns silently for non-owners and for lines whose productId starts with "custom:" or
        // "svc:", such as "custom:1".
        if (!isOwner || isSynthetic(line)) return
        _state.value = _state.value.copy(activeSheet = PosSheet.PRICE, priceTarget = line)
    }

    fun applyPriceEditor(price: Long): Job {
        return viewModelScope.launch {
            // The target is read before it is cleared, and the sheet closes even when the price is
            // rejected.
            val l = _state.value.priceTarget
            _state.value = _state.value.copy(activeSheet = PosSheet.NONE, priceTarget = null)
            // A price of 0 or below just closes the editor without overriding anything.
            if (l != null && price > 0) repo.overrideSellPrice(l, price)
        }
    }

    fun consumeMessage() { _state.value = _state.value.copy(message = null) }

    fun dismissReceipt() { _state.value = _state.value.copy(receipt = null) }

    /** Cetak struk terakhir. [onNeedPrinter] dipanggil kalau printer belum dipilih
     *  atau izin Bluetooth belum diberikan. */
    fun printReceipt(context: Context, onNeedPrinter: (() -> Unit)? = null): Job {
        return viewModelScope.launch {
            fun toast(ctx: Context, s: String) = Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show()

            // With no receipt in state nothing happens, and no toast is shown.
            val receipt = _state.value.receipt ?: return@launch
            val mac = repo.printerMac()
            if (mac == null) {
                // Only a missing printer or a missing permission calls onNeedPrinter; Bluetooth
                // being off just shows a toast.
                toast(context, "Printer belum dipilih. Pilih printer dulu."); onNeedPrinter?.invoke(); return@launch
            }
            if (!BluetoothPrinter.hasPermission(context)) {
                toast(context, "Izin Bluetooth belum diberikan"); onNeedPrinter?.invoke(); return@launch
            }
            if (!BluetoothPrinter.isEnabled(context)) { toast(context, "Nyalakan Bluetooth dulu"); return@launch }
            toast(context, "Mencetak…")
            val store = repo.storeProfile()
            val paper = repo.printerPaper()
            val doc = ReceiptDoc.Store(store.name, store.address, store.phone, store.footer, store.footerCode)
            val style = repo.printStyle()
            val data = ReceiptDoc.build(receipt.order, receipt.items, doc, paper, receipt.payments, style)
            // Any send failure becomes the toast text, and the generic message is used when the
            // exception has no message.
            val msg = try { BluetoothPrinter.send(context, mac, data); "Struk tercetak" } catch (e: Exception) { e.message ?: "Gagal mencetak struk" }
            toast(context, msg)
        }
    }

    /** Cetak draf yang dipilih (dari sheet Draf). Draf TETAP tersimpan (tidak terhapus). */
    fun printDraft(context: Context, draft: net.lantalin.pos.data.db.DraftEntity,
                   onNeedPrinter: (() -> Unit)? = null): kotlinx.coroutines.Job = viewModelScope.launch {
        fun toast(ctx: Context, s: String) = Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show()

        val mac = repo.printerMac()
        if (mac == null) { toast(context, "Printer belum dipilih. Pilih printer dulu."); onNeedPrinter?.invoke(); return@launch }
        if (!BluetoothPrinter.hasPermission(context)) { toast(context, "Izin Bluetooth belum diberikan"); onNeedPrinter?.invoke(); return@launch }
        if (!BluetoothPrinter.isEnabled(context)) { toast(context, "Nyalakan Bluetooth dulu"); return@launch }
        val store = repo.storeProfile()
        val paper = repo.printerPaper()
        val doc = ReceiptDoc.Store(store.name, store.address, store.phone, store.footer, store.footerCode)
        val style = repo.printStyle()
        // Payments are rebuilt from the draft itself, and the draft is left in storage after
        // printing.
        val data = ReceiptDoc.buildDraft(draft, doc, paper,
            net.lantalin.pos.data.repo.PaymentDraft.fromDraft(draft), style)
        val msg = try { BluetoothPrinter.send(context, mac, data); "Draf tercetak" } catch (e: Exception) { e.message ?: "Gagal mencetak draf" }
        toast(context, msg)
    }
}

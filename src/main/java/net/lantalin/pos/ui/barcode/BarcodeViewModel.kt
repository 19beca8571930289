/*
 * Holds the state of a barcode label printing screen: a search query picks barcode rows from the
 * repository, a map from SKU to copy count marks the selected rows, and a scale plus name and
 * price toggles set the layout. buildLabels and config turn this state into print inputs by
 * reading the current StateFlow values. rows stays empty until something collects it. The saved
 * printer name is loaded once at start and replaced after a save.
 */
package net.lantalin.pos.ui.barcode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.BarcodeRow
import net.lantalin.pos.data.print.LabelPrintConfig
import net.lantalin.pos.data.print.PrintLabel
import net.lantalin.pos.data.repo.PosRepository

class BarcodeViewModel(private val repo: PosRepository) : ViewModel() {

    private val query = MutableStateFlow("")

    /** Baris barcode (ber-SKU) sesuai query pencarian terakhir. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val rows: StateFlow<List<BarcodeRow>> =
        query.flatMapLatest { q -> repo.barcodeRowsFlow(q) }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** sku → copies. Ada di map = terpilih untuk dicetak. */
    private val _selection = MutableStateFlow<Map<String, Int>>(emptyMap())
    val selection: StateFlow<Map<String, Int>> = _selection

    val scale = MutableStateFlow(BarcodeScale.SEDANG)
    val showName = MutableStateFlow(true)
    val showPrice = MutableStateFlow(true)

    /** Nama printer tersimpan (null = belum ada MAC printer tersimpan). */
    private val _printerName = MutableStateFlow<String?>(null)
    val printerName: StateFlow<String?> = _printerName

    init {
        viewModelScope.launch {
            // A name is shown only when a MAC is stored, and a blank stored name becomes
            // "Printer".
            _printerName.value = repo.printerMac()?.let { repo.printerName().ifBlank { "Printer" } }
        }
    }

    fun search(q: String) { query.value = q }

    fun toggle(sku: String) {
        val m = _selection.value.toMutableMap()
        // Re-selecting a SKU starts it at 1 copy again, because removal discards any count set
        // earlier.
        if (m.containsKey(sku)) m.remove(sku) else m[sku] = 1
        // Assigning a new map, instead of mutating the old one, lets the StateFlow emit.
        _selection.value = m
    }

    fun setCopies(sku: String, copies: Int) {
        val m = _selection.value.toMutableMap()
        // This also selects an unselected SKU, and the count is clamped, so 0 becomes 1 and 1500
        // becomes 999.
        m[sku] = copies.coerceIn(1, 999)
        _selection.value = m
    }

    fun clearSelection() { _selection.value = emptyMap() }

    fun setScale(s: BarcodeScale) { scale.value = s }
    fun toggleName() { showName.value = !showName.value }
    fun togglePrice() { showPrice.value = !showPrice.value }

    fun savePrinter(mac: String, name: String, paper: Int) = viewModelScope.launch {
        repo.savePrinter(mac, name, paper)
        // The name is set only after the save finishes, and it is stored as given, without the
        // blank fallback used at start.
        _printerName.value = name
    }

    suspend fun printerMac(): String? = repo.printerMac()

    /** Gabung pilihan + rows jadi label cetak. */
    fun buildLabels(): List<PrintLabel> {
        val sel = _selection.value
        // Labels follow row order. A selected SKU that the current search hides is left out, even
        // though it stays in the selection.
        return rows.value.filter { sel.containsKey(it.sku) }
            .map { PrintLabel(it.sku, it.name, it.price, sel[it.sku] ?: 1) }
    }

    fun config() = LabelPrintConfig(
        showName = showName.value,
        showPrice = showPrice.value,
        heightDots = scale.value.heightDots,
        moduleWidth = scale.value.moduleWidth,
    )

    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BarcodeViewModel(repo) as T
    }
}

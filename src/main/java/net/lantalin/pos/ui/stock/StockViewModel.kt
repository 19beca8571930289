/*
 * Exposes store stock data to the UI and runs stock changes through PosRepository. A search query
 * and a page limit feed flatMapLatest chains, so each change cancels the previous repository flow
 * and starts a new one. The flows are shared while subscribed, with a 5-second grace period.
 * Adjustment, opname and barcode lookups run in viewModelScope and report results through one
 * message StateFlow, which the UI clears with consumeMessage.
 */
package net.lantalin.pos.ui.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.data.db.StockProductRow
import net.lantalin.pos.data.db.StockUnitRow
import net.lantalin.pos.data.repo.PosRepository

/**
 * ViewModel stok toko: daftar produk, penyesuaian stok, dan stock-opname via repo.
 */
class StockViewModel(
    private val repo: PosRepository,
    private val userId: String?,
    private val userName: String,
) : ViewModel() {

    /**
     * Shared by products and pagedProducts, so one search updates both lists.
     */
    private val query = MutableStateFlow("")
    /**
     * Holds one pending message; a newer one overwrites it if the UI has not consumed it yet.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    // List stok PAGING: LIMIT naik saat "muat lagi"; reset saat query berubah.
    private val limit = MutableStateFlow(PAGE)
    /**
     * Page size; limit goes 50, 100, 150 as loadMore is called.
     */
    private companion object { const val PAGE = 50 }

    /**
     * Ignores limit and always uses the repository's default row cap.
     */
    val products: StateFlow<List<StockProductRow>> = query
        .flatMapLatest { repo.stockProductsFlow(it) } // LIMIT default dari repo
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Versi paged buat layar List stok (LIMIT ikut limit; reset saat search).
    val pagedProducts: StateFlow<List<StockProductRow>> = combine(query, limit) { q, l -> q to l }
        .flatMapLatest { (q, l) -> repo.stockProductsFlow(q, l) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // hasMore selalu relatif terhadap LIMIT saat ini.
    val hasMore: StateFlow<Boolean> = combine(pagedProducts, limit) { list, l -> list.size >= l }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Does not check hasMore; calling it past the end only raises the limit.
     */
    fun loadMore() { limit.value += PAGE }

    /**
     * Sets both values even when unchanged; the limit reset returns paging to the first page.
     */
    fun resetSearch() {
        query.value = ""
        limit.value = PAGE
    }
    // Map<productId, List<StockUnitRow>>, di-group sekali di StateFlow.
    val unitsByProduct: StateFlow<Map<String, List<StockUnitRow>>> = repo.stockUnitsFlow()
        .map { rows -> rows.groupBy { it.productId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /**
     * Repeating the same query keeps the already expanded limit.
     */
    fun search(q: String) {
        if (q != query.value) {
            query.value = q
            limit.value = PAGE // reset ke halaman pertama saat search berubah
        }
    }

    fun movementsFlow(productId: String): Flow<List<StockMovementEntity>> =
        repo.movementsFlow(productId)

    /** Cari produk dari hasil pindai barcode (SKU). */
    fun resolveScannedSku(raw: String, onFound: (StockProductRow) -> Unit) = viewModelScope.launch {
        // Blank or whitespace-only input does nothing: no message and no callback.
        val sku = raw.trim()
        if (sku.isEmpty()) return@launch
        val row = repo.stockProductBySku(sku)
        // An unknown SKU reports a message and never calls onFound.
        if (row == null) _message.value = "Barcode tidak dikenali: $sku"
        else onFound(row)
    }

    /** Toast dari luar VM. */
    fun toast(msg: String) {
        _message.value = msg
    }

    /**
     * Any mode other than "in" reports "Stok dikurangi"; if adjustStock throws, neither the
     * message nor onDone happens.
     */
    fun adjust(productId: String, mode: String, qty: Double, note: String, onDone: () -> Unit): Job =
        viewModelScope.launch {
            repo.adjustStock(productId, mode, qty, note, userId)
            _message.value = if (mode == "in") "Stok ditambah" else "Stok dikurangi"
            onDone()
        }

    fun submitOpname(
        counts: List<PosRepository.OpnameCount>,
        note: String,
        pic: String,
        onDone: () -> Unit,
    ): Job =
        viewModelScope.launch {
            // Example: three counts with one differing from systemQty gives "1 produk
            // disesuaikan"; with none differing the repository is never called and onDone is
            // skipped.
            val changed = counts.count { it.countedQty != it.systemQty }
            if (changed == 0) {
                _message.value = "Tidak ada perubahan stok"
                return@launch
            }
            repo.submitOpname(counts, note, pic, userId, userName)
            _message.value = "Opname disimpan: $changed produk disesuaikan"
            onDone()
        }

    /**
     * Call this after showing a message so it is not shown again.
     */
    fun consumeMessage() {
        _message.value = null
    }

    /**
     * Ignores modelClass and always builds a StockViewModel with these arguments.
     */
    class Factory(
        private val repo: PosRepository,
        private val userId: String?,
        private val userName: String,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            StockViewModel(repo, userId, userName) as T
    }
}

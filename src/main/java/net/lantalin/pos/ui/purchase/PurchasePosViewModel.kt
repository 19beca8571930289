/*
 * Holds the purchase screen's state in one StateFlow and changes it only by copying the current
 * value. Search and barcode scans fetch products from the repository, replace their price with the
 * buy cost, and add cart lines keyed by sku or raise the qty of an existing line. The quantity,
 * price and unit sheets edit the line stored in target, and the unit sheet can merge that line
 * into the line for another sku. save turns the lines into purchase drafts, blocks double
 * submission with the saving flag, and clears the cart only when the save succeeds.
 */
package net.lantalin.pos.ui.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.repo.PosRepository

class PurchasePosViewModel(private val repo: PosRepository) : ViewModel() {

    private val _state = MutableStateFlow(BuyUiState())
    val state: StateFlow<BuyUiState> = _state.asStateFlow()
    /**
     * Keeps the pending search so that a newer keyword cancels the older, still-waiting query.
     */
    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            // Keeps unitsMap current for as long as the ViewModel lives; rows are grouped by
            // productId, so a product with two stock units maps to a list of two rows.
            repo.stockUnitsFlow().collect { rows ->
                _state.value = _state.value.copy(unitsMap = rows.groupBy { it.productId })
            }
        }
    }

    /**
     * Reads the current state, transforms it and writes it back; most state changes go through
     * here.
     */
    private fun update(block: (BuyUiState) -> BuyUiState) { _state.value = block(_state.value) }
    fun consumeMessage() { update { it.copy(message = null) } }
    fun clearFocusSku() { update { it.copy(focusSku = null) } }

    // --- pemasok & pencarian ---
    fun openSheet(sheet: BuySheet) {
        update { it.copy(activeSheet = sheet) }
        // Reopening search with a leftover keyword runs the query again, so the results match
        // current data.
        if (sheet == BuySheet.SEARCH && _state.value.keyword.isNotBlank()) onKeyword(_state.value.keyword)
    }
    fun closeSheet() { update { it.copy(activeSheet = BuySheet.NONE, target = null) } }
    fun setSupplier(id: String?, name: String) { update { it.copy(supplierId = id, supplierName = name) } }

    fun onKeyword(value: String) {
        update { it.copy(keyword = value) }
        searchJob?.cancel()
        // A blank keyword clears the results at once and never reaches the repository.
        if (value.isBlank()) { update { it.copy(searchResults = emptyList(), searching = false) }; return }
        searchJob = viewModelScope.launch {
            update { it.copy(searching = true) }
            // Acts as a debounce: another keystroke within 200 ms cancels this job before the
            // query runs.
            delay(200)
            val rows = withBuyPrice(repo.searchStockProducts(value, "umum", 60))
            update { it.copy(searchResults = rows, searching = false) }
        }
    }

    private suspend fun withBuyPrice(rows: List<ProductRow>): List<ProductRow> {
        // Search rows show buy costs, not sale prices; a sku missing from the cost map gets 0, and
        // every row's discount is set to 0.
        val buy = repo.buyCosts(rows.map { it.sku })
        return rows.map { p -> p.copy(price = buy[p.sku] ?: 0L, diskon = 0L) }
    }

    /**
     * An sku already in the cart gains 1 in qty; otherwise a new line starts at qty 1.0 with the
     * repository's default buy cost for that sku.
     */
    fun incRow(row: ProductRow): Job = viewModelScope.launch {
        val existing = _state.value.lines.find { it.sku == row.sku }
        if (existing != null) {
            replace(existing, existing.copy(qty = existing.qty + 1)); return@launch
        }
        val last = repo.defaultBuyCost(row.sku)
        update { s ->
            if (s.lines.any { it.sku == row.sku }) s.copy(lines = s.lines.map { if (it.sku == row.sku) it.copy(qty = it.qty + 1) else it })
            else s.copy(lines = s.lines + BuyLine(row.sku, row.productId, row.fullName, row.unit, row.isi, 1.0, last))
        }
    }

    /**
     * Goes through qtyDelta, so a line at qty 1 drops to 0 and is removed.
     */
    fun decRow(sku: String) { val e = _state.value.lines.find { it.sku == sku } ?: return; qtyDelta(e.asCart(0), -1.0) }

    /** Tambah lewat hasil pencarian (tap kartu), lalu tutup sheet. */
    fun chooseFromSearch(row: ProductRow) {
        // incRow runs in its own coroutine, so the sheet closes and focus moves before the new
        // line is guaranteed to exist.
        incRow(row)
        update { it.copy(focusSku = row.sku, keyword = "", searchResults = emptyList(), activeSheet = BuySheet.NONE) }
    }

    /** Tambah dari scan barcode. */
    fun scan(code: String): Job = viewModelScope.launch {
        val row = repo.productBySku(code.trim(), "umum")
        // For an unknown code, only a message is set and the cart stays unchanged.
        if (row == null) { update { it.copy(message = "Produk \"$code\" tidak ditemukan") }; return@launch }
        // Products with a blank unit are refused with a message, and nothing is added to the cart.
        if (row.unit.isBlank()) { update { it.copy(message = "${row.fullName} tidak mengelola stok") }; return@launch }
        // join waits until the line is added before focusSku points at it.
        incRow(row).join()
        update { it.copy(focusSku = row.sku) }
    }

    // --- keranjang ---
    private fun lineOf(cart: CartLineEntity) = _state.value.lines.find { it.sku == cart.sku }
    /**
     * Matches on the old line's sku, so the replaced line keeps its position in the list.
     */
    private fun replace(old: BuyLine, newLine: BuyLine) = update { s -> s.copy(lines = s.lines.map { if (it.sku == old.sku) newLine else it }) }

    fun qtyDelta(cart: CartLineEntity, delta: Double) {
        val e = lineOf(cart) ?: return
        val q = e.qty + delta
        // Example: qty 1.5 with delta -1.0 gives 0.5 and the line stays; with delta -2.0 it gives
        // -0.5 and the line is removed.
        if (q <= 0.0) removeLine(cart) else replace(e, e.copy(qty = q))
    }
    fun setQty(cart: CartLineEntity, qty: Double) {
        val e = lineOf(cart) ?: return
        if (qty <= 0.0) removeLine(cart) else replace(e, e.copy(qty = qty))
    }
    fun removeLine(cart: CartLineEntity) = update { s -> s.copy(lines = s.lines.filter { it.sku != cart.sku }) }
    fun clearCart() = update { it.copy(lines = emptyList()) }

    /** Aksi sheet untuk baris keranjang. */
    fun openQty(cart: CartLineEntity) { val e = lineOf(cart) ?: return; update { it.copy(target = e, activeSheet = BuySheet.QTY) } }
    /**
     * target is set by openQty; a qty of zero or less removes the line, and the sheet closes
     * either way.
     */
    fun applyQty(q: Double) { _state.value.target?.let { setQty(it.asCart(0), q) }; closeSheet() }
    fun openPrice(cart: CartLineEntity) { val e = lineOf(cart) ?: return; update { it.copy(target = e, activeSheet = BuySheet.PRICE) } }
    fun applyPrice(cost: Long) {
        // Negative costs become 0; if the target line is no longer in the cart, nothing changes.
        _state.value.target?.let { t -> lineOf(t.asCart(0))?.let { e -> replace(e, e.copy(cost = cost.coerceAtLeast(0))) } }
        closeSheet()
    }
    fun openUnit(cart: CartLineEntity): Job = viewModelScope.launch {
        val e = lineOf(cart) ?: return@launch
        val opts = withBuyPrice(repo.unitsOf(e.productId, "umum"))
        // The sheet opens only when there are at least two units to choose from.
        if (opts.size <= 1) { update { it.copy(message = "Produk ini hanya punya satu satuan") }; return@launch }
        update { it.copy(target = e, unitOptions = opts, activeSheet = BuySheet.UNIT) }
    }
    fun chooseUnit(row: ProductRow): Job = viewModelScope.launch {
        val e = _state.value.target?.let { lineOf(it.asCart(0)) } ?: return@launch
        // Choosing the line's current unit only closes the sheet.
        if (row.sku == e.sku) { closeSheet(); return@launch }
        val lastCost = repo.defaultBuyCost(row.sku)
        update { s ->
            val existing = s.lines.find { it.sku == row.sku }
            // Drops both the old sku and the chosen sku, then inserts a single merged line.
            val cur = s.lines.filter { it.sku != e.sku && it.sku != row.sku }.toMutableList()
            val merged = BuyLine(row.sku, row.productId, row.fullName, row.unit, row.isi,
                e.qty + (existing?.qty ?: 0.0), existing?.cost ?: lastCost)
            // This is the old line's position; removing lines can shorten the list, so the index
            // is clamped to cur.size.
            val idx = s.lines.indexOfFirst { it.sku == e.sku }.coerceAtLeast(0)
            cur.add(idx.coerceAtMost(cur.size), merged)
            s.copy(lines = cur, focusSku = row.sku)
        }
        closeSheet()
    }

    /** Simpan pembelian. */
    fun save(note: String, paid: Long, accountId: String?,
             onDone: (List<PosRepository.PurchaseItemDraft>) -> Unit) {
        val s = _state.value
        // An empty cart or a save already in flight makes the call do nothing.
        if (s.lines.isEmpty() || s.saving) return
        val drafts = s.lines.map {
            PosRepository.PurchaseItemDraft(it.sku, it.name, it.unit, it.isi, it.qty, it.cost)
        }
        update { it.copy(saving = true) }
        viewModelScope.launch {
            // Uses the snapshot s taken before launch, so the supplier values are those at the
            // time of the tap.
            repo.savePurchase(s.supplierId, s.supplierName, note, drafts, paid, accountId)
                .onSuccess {
                    update { it.copy(lines = emptyList(), activeSheet = BuySheet.NONE, saving = false,
                        message = "Pembelian tersimpan, stok ditambah") }
                    // onDone receives exactly the drafts that were saved.
                    onDone(drafts)
                }
                .onFailure { e -> update { it.copy(saving = false, message = e.message ?: "Gagal menyimpan") } }
        }
    }

    /**
     * Builds this ViewModel with repo for any requested modelClass.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PurchasePosViewModel(repo) as T
    }
}

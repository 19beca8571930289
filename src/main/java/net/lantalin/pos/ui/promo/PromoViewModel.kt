/*
 * Backs the promo management screens with four promo lists from repository flows, a team list
 * loaded once, and item search results that follow the latest query. Saves, status toggles and
 * deletes run in viewModelScope, write through PosRepository and report their outcome in one
 * shared message slot. The UI shows that message and then calls consumeMessage, because a
 * StateFlow does not re-emit an equal value.
 */
package net.lantalin.pos.ui.promo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.BarcodeRow
import net.lantalin.pos.data.db.DiscountRow
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.repo.PosRepository

/** Kelola promo: diskon langsung, berdasarkan jumlah, beli X gratis Y, dan tebus. */
class PromoViewModel(private val repo: PosRepository) : ViewModel() {

    /**
     * Holds at most one pending user-facing text, where null means nothing to show. Each save,
     * toggle, delete or toast overwrites any earlier text that was not yet consumed.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for 5 s after the last subscriber
     * leaves, so a brief resubscription does not restart it. Subscribers see emptyList until the
     * first emission.
     */
    val discounts: StateFlow<List<DiscountRow>> = repo.directDiscountsFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val qtyDiscounts: StateFlow<List<DiscountRow>> = repo.qtyDiscountsFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val bxgy: StateFlow<List<DiscountRow>> = repo.bxgyFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val tebus: StateFlow<List<DiscountRow>> = repo.tebusFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _teams = MutableStateFlow<List<TeamEntity>>(emptyList())
    val teams: StateFlow<List<TeamEntity>> = _teams.asStateFlow()

    /** Kueri pencarian barang; hasilnya mengikuti kueri terakhir. */
    private val pickQuery = MutableStateFlow("")
    /**
     * flatMapLatest cancels the previous barcodeRowsFlow whenever the query changes. The initial
     * empty query is searched as soon as a subscriber appears.
     */
    val pickResults: StateFlow<List<BarcodeRow>> = pickQuery
        .flatMapLatest { repo.barcodeRowsFlow(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Teams are fetched once when the model is created and are never refreshed afterwards. Until
     * that call returns, teams stays empty.
     */
    init { viewModelScope.launch { _teams.value = repo.teams() } }

    fun searchItems(q: String) { pickQuery.value = q }

    /**
     * This runs in the caller's coroutine, so any exception from the repository reaches the caller
     * rather than the message slot. null when no promo has that id.
     */
    suspend fun loadDetail(id: String): PosRepository.DirectDiscountDetail? = repo.directDiscountDetail(id)

    /**
     * The returned Job lets callers wait or cancel. onDone runs only on success, after the success
     * text is set. On failure, the exception's message is shown, and a null message clears the
     * slot.
     */
    fun save(id: String?, name: String, start: String, end: String?, teamIds: List<String>, items: List<PosRepository.DiscountItemDraft>, onDone: () -> Unit) =
        viewModelScope.launch {
            repo.saveDirectDiscount(id, name, start, end, teamIds, items)
                .onSuccess { _message.value = "Promo tersimpan"; onDone() }
                .onFailure { _message.value = it.message }
        }

    // --- Berdasarkan Jumlah ---
    suspend fun loadQtyDetail(id: String): PosRepository.QtyDiscountDetail? = repo.qtyDiscountDetail(id)

    fun saveQty(id: String?, name: String, start: String, end: String?, jenisPotongan: String, teamIds: List<String>, skus: List<String>, tiers: List<PosRepository.QtyTierDraft>, bertingkat: Boolean, perItem: Boolean, onDone: () -> Unit) =
        viewModelScope.launch {
            repo.saveQtyDiscount(id, name, start, end, jenisPotongan, teamIds, skus, tiers, bertingkat, perItem)
                .onSuccess { _message.value = "Promo tersimpan"; onDone() }
                .onFailure { _message.value = it.message }
        }

    // --- Beli X Gratis Y ---
    suspend fun loadBxgyDetail(id: String): PosRepository.BxgyDetail? = repo.bxgyDetail(id)

    fun saveBxgy(id: String?, name: String, start: String, end: String?, teamIds: List<String>, triggerSku: String, buyQty: Double, rewardSku: String, getQty: Double, onDone: () -> Unit) =
        viewModelScope.launch {
            repo.saveBxgy(id, name, start, end, teamIds, triggerSku, buyQty, rewardSku, getQty)
                .onSuccess { _message.value = "Promo tersimpan"; onDone() }
                .onFailure { _message.value = it.message }
        }

    // --- Promo Tebus ---
    suspend fun loadTebusDetail(id: String): PosRepository.TebusDetail? = repo.tebusDetail(id)

    fun saveTebus(id: String?, name: String, start: String, end: String?, teamIds: List<String>, triggerSkus: List<String>, tebusSku: String, tebusPrice: Long, maxQty: Double, onDone: () -> Unit) =
        viewModelScope.launch {
            repo.saveTebus(id, name, start, end, teamIds, triggerSkus, tebusSku, tebusPrice, maxQty)
                .onSuccess { _message.value = "Promo tersimpan"; onDone() }
                .onFailure { _message.value = it.message }
        }

    /**
     * The status text is set only after setDiscountStatus returns. If that call throws, the
     * coroutine ends without any message.
     */
    fun toggle(id: String, active: Boolean) = viewModelScope.launch {
        repo.setDiscountStatus(id, active)
        _message.value = if (active) "Promo diaktifkan" else "Promo dinonaktifkan"
    }

    /**
     * As with toggle, "Promo dihapus" appears only once deleteDiscount has returned normally.
     */
    fun delete(id: String) = viewModelScope.launch {
        repo.deleteDiscount(id)
        _message.value = "Promo dihapus"
    }

    fun toast(msg: String) { _message.value = msg }
    fun consumeMessage() { _message.value = null }

    /**
     * create ignores modelClass and always builds a PromoViewModel, so the unchecked cast holds
     * only when that class is requested.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T: ViewModel> create(modelClass: Class<T>): T = PromoViewModel(repo) as T
    }
}

package net.lantalin.pos.ui.product

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CategoryEntity
import net.lantalin.pos.data.db.ProductListRow
import net.lantalin.pos.data.db.StockUnitRow
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.db.UnitEntity
import net.lantalin.pos.data.repo.PosRepository

/**
 * Product, category and unit screen state, with every exposed flow shared via stateIn so
 * collection stops 5 seconds after the last collector leaves and restarts on the next one.
 */
class ProductViewModel(private val repo: PosRepository) : ViewModel() {

    /**
     * Holds at most one pending message for the UI, set by the save and delete actions below; it
     * stays until consumeMessage clears it, and a newer message replaces an unread one.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    val categories: StateFlow<List<CategoryEntity>> = repo.categoriesFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val units: StateFlow<List<UnitEntity>> = repo.unitsFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val teams: StateFlow<List<TeamEntity>> = repo.teamsFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * query and limit together drive products: any change to either re-runs the repository query,
     * and flatMapLatest cancels the previous one.
     */
    private val query = MutableStateFlow("")
    /**
     * Grows in steps of PAGE; for example, after two loadMore calls it is 150, so up to 150 rows
     * are requested.
     */
    private val limit = MutableStateFlow(PAGE)
    val products: StateFlow<List<ProductListRow>> =
        combine(query, limit) { q, l -> q to l }
            .flatMapLatest { (q, l) -> repo.productListFlow(q, l) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Masih ada data lagi? (hasil sudah memenuhi batas halaman saat ini).
    val hasMore: StateFlow<Boolean> =
        combine(products, limit) { list, l -> list.size >= l }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Stok unit dikelompokkan per produk.
    val unitsByProduct: StateFlow<Map<String, List<StockUnitRow>>> =
        repo.stockUnitsFlow()
            .map { rows -> rows.groupBy { it.productId } }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Only a changed query resets the limit, so repeating the same text keeps the rows already
     * loaded; for example, searching a new word after loading 100 rows drops the limit back to 50.
     */
    fun search(q: String) {
        if (q != query.value) {
            query.value = q
            limit.value = PAGE
        }
    }

    /**
     * Each call requests PAGE more rows, and the whole list is fetched again with the larger limit
     * rather than appended.
     */
    fun loadMore() {
        limit.value = limit.value + PAGE
    }

    /**
     * Unlike search, this always resets both values, even when the query is already empty.
     */
    fun resetSearch() {
        query.value = ""
        limit.value = PAGE
    }

    /**
     * onDone runs only on success; on failure the Throwable's message, which can be null, becomes
     * the pending message.
     */
    fun saveCategory(id: String?, name: String, onDone: () -> Unit) = viewModelScope.launch {
        repo.saveCategory(id, name).onSuccess {
            _message.value = "Kategori disimpan"; onDone()
        }.onFailure { _message.value = it.message }
    }

    /**
     * The repository result is not inspected here, and no message is posted.
     */
    fun deleteCategory(id: String) = viewModelScope.launch { repo.deleteCategory(id) }

    fun saveUnit(id: String?, name: String, onDone: () -> Unit) = viewModelScope.launch {
        repo.saveUnit(id, name).onSuccess {
            _message.value = "Satuan disimpan"; onDone()
        }.onFailure { _message.value = it.message }
    }

    fun deleteUnit(id: String) = viewModelScope.launch { repo.deleteUnit(id) }

    // ---- Produk ----
    suspend fun loadProduct(id: String) = repo.loadProduct(id)

    // Grup harga suatu produk.
    suspend fun loadPriceGroups(id: String) = repo.priceGroupsOf(id)

    fun saveProduct(form: PosRepository.ProductForm, onDone: () -> Unit) = viewModelScope.launch {
        repo.saveProduct(form).onSuccess {
            _message.value = "Produk disimpan"; onDone()
        }.onFailure { _message.value = it.message }
    }

    /**
     * The message is set once the repository call returns.
     */
    fun deleteProduct(id: String) = viewModelScope.launch {
        repo.deleteProduct(id)
        _message.value = "Produk dihapus"
    }

    /**
     * Call this after showing the message so it is not shown again.
     */
    fun consumeMessage() { _message.value = null }

    private companion object { const val PAGE = 50 }

    /**
     * Builds a ProductViewModel for whatever class is requested, which is why the unchecked cast
     * is suppressed.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ProductViewModel(repo) as T
    }
}

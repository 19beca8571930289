/*
 * Keeps the point-of-sale screen state in one flow and drives menu paging, category filtering,
 * cart additions and the variant picker. Menu and cart work goes through the repository, while the
 * variant sheet and focus SKU exist only in the state. A product with variants passes through the
 * sheet, so chooseVariant acts only after incRow or chooseFromSearch stores a target.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.data.repo.PosRepository

class PosViewModel : ViewModel() {
    private val repo: PosRepository = graph.posRepository
    private val _state = MutableStateFlow(PosUiState())

    fun loadMenu(): Job = viewModelScope.launch {
        // An empty query with the current limit reloads the menu from the start and replaces the
        // previous list.
        val rows = repo.searchProducts("", _state.value.teamId, _state.value.menuLimit)
        _state.value = _state.value.copy(menu = rows)
    }

    fun loadMoreMenu(): Job = viewModelScope.launch {
        val s = _state.value
        // Menu belum penuh sampai batas → tidak ada produk lain untuk dimuat
        if (s.menu.size < s.menuLimit) return@launch
        // Example: a limit of 100 with 100 rows loaded becomes 200. The reload is a separate job,
        // so the returned job does not wait for it.
        _state.value = s.copy(menuLimit = s.menuLimit + 100)
        loadMenu()
    }

    fun selectCategory(category: String) {
        _state.value = _state.value.copy(selectedCategory = category)
    }

    fun menuForCategory(): List<ProductRow> {
        val s = _state.value
        // "Semua" = tanpa filter kategori
        return if (s.selectedCategory == "Semua") {
            s.menu
        } else {
            // Filtering runs in memory on the rows already loaded, so products beyond the limit
            // never appear.
            s.menu.filter { it.category == s.selectedCategory }
        }
    }

    fun addToCart(row: ProductRow, qty: Double = 1.0): Job = viewModelScope.launch {
        repo.addToCart(row, qty)
    }

    fun qtyInCart(sku: String): Double =
        _state.value.rawLines.firstOrNull { it.sku == sku }?.qty ?: 0.0

    fun incRow(row: ProductRow): Job = viewModelScope.launch {
        val variants = repo.variantsOf(row.productId)
        if (variants.isEmpty()) {
            repo.addToCart(row, 1.0)
        } else {
            // Produk punya varian → buka sheet pilih varian dulu
            _state.value = _state.value.copy(
                sheet = PosSheet.VARIANT,
                variantTarget = row,
                variantList = variants,
            )
        }
    }

    fun chooseVariant(variant: ProductVariantEntity): Job = viewModelScope.launch {
        // Without a target stored by incRow or chooseFromSearch, the choice is ignored.
        val target = _state.value.variantTarget ?: return@launch
        repo.addToCart(target, 1.0, variant.name, variant.priceDelta)
        _state.value = _state.value.copy(
            sheet = PosSheet.NONE,
            focusSku = target.sku,
            variantTarget = null,
            variantList = emptyList(),
        )
    }

    fun chooseFromSearch(row: ProductRow): Job = viewModelScope.launch {
        val variants = repo.variantsOf(row.productId)
        if (variants.isNotEmpty()) {
            _state.value = _state.value.copy(
                sheet = PosSheet.VARIANT,
                variantTarget = row,
                variantList = variants,
            )
            return@launch
        }
        // A direct add also closes any open sheet and marks the SKU for focus.
        repo.addToCart(row, 1.0)
        _state.value = _state.value.copy(
            sheet = PosSheet.NONE,
            focusSku = row.sku,
        )
    }

    fun clearFocusSku() {
        // Skips the write when focus is already clear.
        if (_state.value.focusSku != null) {
            _state.value = _state.value.copy(focusSku = null)
        }
    }
}

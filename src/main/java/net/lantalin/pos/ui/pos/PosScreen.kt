/*
 * Builds the POS catalog screen from one PosUiState snapshot. Which product list appears depends
 * on the keyword: a blank keyword lists the menu for the selected category, and any other keyword
 * lists the search results. Further pages load only when there is no keyword and the "Semua"
 * category is selected.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.ui.pos.components.CategoryChips
import net.lantalin.pos.ui.pos.components.CatalogList
import net.lantalin.pos.ui.pos.components.InlineSearchBar
import net.lantalin.pos.ui.pos.components.OrderTypeBar

/**
 * Katalog POS: bar pesanan (hanya mode resto), pencarian, chip kategori,
 * lalu daftar produk. Layar ini HANYA render [PosUiState] dan mendelegasikan
 * intent ke [PosViewModel].
 */
@Composable
private fun CatalogBody(
    model: PosViewModel, state: PosUiState,
    stokOf: (ProductRow) -> String, qtyOf: (ProductRow) -> Double,
    onScan: () -> Unit,
) {
    // Load menu sekali.
    LaunchedEffect(Unit) { model.loadMenu() }
    // The bars keep their natural height, and the list's weight(1f) gives it the rest of the
    // screen height.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        if (state.isResto) {
            // hasMember is true whenever customerId is non-null. Table and guest taps only open a
            // sheet, and any change is made there.
            OrderTypeBar(
                type = state.orderType, tableName = state.tableId,
                guestName = state.guestName, hasMember = state.customerId != null,
                onType = { model.setOrderType(it) },
                onTable = { model.openSheet(PosSheet.TABLE) },
                onGuest = { model.openSheet(PosSheet.GUEST) },
            )
        }
        // model.onKeyword is called with every text change, and state.searching is passed to the
        // bar as given.
        InlineSearchBar(state.keyword, state.searching, model::onKeyword, onScan)
        CategoryChips(state.categories, state.selectedCategory) { model.selectCategory(it) }
        // Whitespace-only text counts as blank, so it still shows the category menu, while any
        // real keyword replaces the category view entirely.
        val showing = if (state.keyword.isBlank()) model.menuForCategory() else state.results
        CatalogList(
            products = showing, stokOf = stokOf, qtyOf = qtyOf,
            onAdd = { model.incRow(it) }, onRemove = { model.decRow(it.sku) },
            // Infinite-scroll: ambil halaman berikutnya saat dekat akhir.
            // Berhenti kalau ada kata kunci pencarian ATAU bukan kategori "Semua".
            onNearEnd = {
                if (state.keyword.isBlank() && state.selectedCategory == "Semua") {
                    model.loadMoreMenu()
                }
            },
            modifier = Modifier.weight(1f),
        )
    }
}

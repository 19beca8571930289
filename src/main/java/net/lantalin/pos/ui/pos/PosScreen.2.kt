/*
 * Builds part of a point-of-sale screen in Jetpack Compose. The compact body stacks an order-type
 * bar (resto only), a search bar, category chips and a two-column menu grid. Every value is read
 * from PosUiState, and every tap or keystroke goes to PosViewModel, so state flows down and events
 * flow up. A tab button draws a label with an underline that marks the active tab.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.pos.components.CategoryChips
import net.lantalin.pos.ui.pos.components.InlineSearchBar
import net.lantalin.pos.ui.pos.components.OrderTypeBar
import net.lantalin.pos.ui.pos.components.RestoMenuGrid
import net.lantalin.pos.ui.theme.PosColor

@Composable
private fun GridCompactBody(model: PosViewModel, state: PosUiState, onScan: () -> Unit) {
    // The grid below has weight(1f), so it takes whatever height is left after the bars above it.
    Column(modifier = Modifier.fillMaxSize()) {
        // A member counts as attached whenever customerId is non-null.
        if (state.isResto) {
            OrderTypeBar(
                type = state.orderType,
                tableName = state.tableId,
                guestName = state.guestName,
                hasMember = state.customerId != null,
                onTypeChange = { model.setOrderType(it) },
                onTableClick = { model.openSheet(PosSheet.TABLE) },
                onGuestClick = { model.openSheet(PosSheet.GUEST) },
            )
        }
        InlineSearchBar(
            value = state.keyword,
            isSearching = state.searching,
            onValueChange = model::onKeyword,
            onScanClick = onScan,
        )
        // Each grid quantity comes from the first cart line with the same sku, or 0.0 when the
        // item is not in the cart. Adding passes the whole row, while removing passes only its
        // sku.
        CategoryChips(state.categories, state.selectedCategory, onPick = { model.selectCategory(it) })
        // While a keyword is typed, search results replace the category menu.
        RestoMenuGrid(
            rows = if (state.keyword.isNotBlank()) state.results else model.menuForCategory(),
            qtyOf = { row -> state.lines.firstOrNull { it.sku == row.sku }?.qty ?: 0.0 },
            onAdd = { model.incRow(it) },
            onSub = { model.decRow(it.sku) },
            modifier = Modifier.weight(1f),
            columns = 2,
        )
    }
}

@Composable
private fun TabButton(label: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = if (active) PosColor.primary else PosColor.mutedInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // The underline box is always drawn at 2 dp and only turns transparent when inactive, so
        // tabs keep the same height in both states.
        Spacer(Modifier.height(6.dp))
        // Underline indicator, visible only for the active tab.
        Box(Modifier.fillMaxWidth().height(2.dp).background(if (active) PosColor.primary else Color.Transparent))
    }
}

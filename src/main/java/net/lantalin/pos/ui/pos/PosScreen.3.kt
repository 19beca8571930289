/*
 * Lays out the wide point-of-sale body as two panes: a left pane for finding menu items and adding
 * them, and a right pane listing the current order. Every value shown comes from the PosUiState
 * snapshot passed in, and every tap or edit is forwarded to a PosViewModel method. The composable
 * keeps no state of its own, so it redraws only when the caller supplies a new state. Barcode
 * scanning is left to the caller through onScan.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.pos.components.CartHeader
import net.lantalin.pos.ui.pos.components.CartList
import net.lantalin.pos.ui.pos.components.CategoryChips
import net.lantalin.pos.ui.pos.components.InlineSearchBar
import net.lantalin.pos.ui.pos.components.OrderTypeBar
import net.lantalin.pos.ui.pos.components.RestoMenuGrid
import net.lantalin.pos.ui.theme.PosColor

/**
 * Part of the POS screen: the wide-layout body that shows the order-type bar, search,
 * category chips and product grid beside the cart.
 */
@Composable
private fun GridWideBody(model: PosViewModel, state: PosUiState, onScan: () -> Unit) {
    // The table id is passed straight through as the order-type bar's table summary text.
    val tableId = state.tableId
    val isResto = state.isResto
    // The pane weights of 1.7 and 1 split the width so the menu side gets about 63% (1.7 / 2.7)
    // and the order panel about 37%.
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Kiri: tipe order + pencarian + kategori + grid menu.
        Column(
            modifier = Modifier.weight(1.7f).fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The order-type bar appears only in restaurant mode. hasGuest is true whenever
            // customerId is non-null, whatever guestName holds.
            if (isResto) {
                OrderTypeBar(
                    orderType = state.orderType,
                    tableSummary = tableId,
                    guestName = state.guestName,
                    hasGuest = state.customerId != null,
                    onSelectType = { model.setOrderType(it) },
                    onPickTable = { model.openSheet(PosSheet.TABLE) },
                    onPickGuest = { model.openSheet(PosSheet.GUEST) })
            }
            InlineSearchBar(
                query = state.keyword,
                loading = state.searching,
                onQueryChange = model::onKeyword,
                onScanClick = onScan
            )
            CategoryChips(
                categories = state.categories,
                selected = state.selectedCategory,
                onSelect = { model.selectCategory(it) })
            // A keyword that is empty or only whitespace shows the selected category's menu. Any
            // other keyword switches the grid to state.results instead.
            val rows = if (state.keyword.isBlank()) model.menuForCategory() else state.results
            // qtyOf scans the cart for the first line with the same sku, so a product shows 0.0
            // until it is in the cart. Note that onAdd passes the whole row while onDec passes
            // only its sku.
            RestoMenuGrid(
                rows = rows,
                columns = 4,
                qtyOf = { p ->
                    state.lines.firstOrNull { it.sku == p.sku }?.qty ?: 0.0
                },
                onAdd = { model.incRow(it) },
                onDec = { model.decRow(it.sku) },
                modifier = Modifier.weight(1f))
        }
        // Kanan: panel pesanan.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes weight(1f), so it fills the free width and pushes the count
                // badge to the right end of the row.
                Text("Pesanan", Modifier.weight(1f), color = PosColor.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Box(
                    Modifier
                        .background(PosColor.PrimarySoft, CircleShape)
                        .padding(horizontal = 10.dp, vertical = 3.dp), contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        "${state.lineCount}",
                        color = PosColor.Primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The header receives the same lineCount that the badge above displays.
            CartHeader(state.lineCount)
            // When the user is not the owner, onEditPrice is null, so CartList receives no
            // price-edit action for any line.
            CartList(
                lines = state.lines,
                modifier = Modifier.weight(1f),
                onQty = { line, delta -> model.qtyDelta(line, delta) },
                onRemove = { model.removeLine(it) },
                onEditUnit = { model.openUnitPicker(it) },
                onEditPrice = if (model.isOwner) ({ model.openPriceEditor(it) }) else null,
                onEditDisc = { model.openQtyEditor(it) })
        }
    }
}

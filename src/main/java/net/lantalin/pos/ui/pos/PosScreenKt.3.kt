/*
 * Draws the order panel from one PosUiState snapshot and sends every tap back to PosViewModel, so
 * state only flows down and changes only happen through model calls; ListBody takes the selected
 * row from its caller and keeps it in bounds.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import net.lantalin.pos.ui.pos.components.CartHeader
import net.lantalin.pos.ui.pos.components.CartList
import net.lantalin.pos.ui.pos.components.OrderTypeBar

// Order list body: optional resto bar, cart header and the cart lines.
@Composable
private fun ListBody(model: PosViewModel, state: PosUiState, selectedIndex: Int = -1) {
    Column(Modifier.fillMaxSize()) {
        // Hidden outside resto mode; hasCustomer is true whenever a customerId is set.
        if (state.isResto) {
            // Table and guest taps only open sheets through openSheet.
            OrderTypeBar(
                orderType = state.orderType,
                tableId = state.tableId,
                guestName = state.guestName,
                hasCustomer = state.customerId != null,
                onChangeType = model::setOrderType,
                onPickTable = { model.openSheet(PosSheet.TABLE) },
                onGuest = { model.openSheet(PosSheet.GUEST) }
            )
        }
        CartHeader(count = state.lineCount)
        // selectedIndex is forced to -1 for an empty cart, otherwise clamped to -1..lastIndex, so
        // 7 with three lines becomes 2.
        CartList(
            lines = state.lines,
            modifier = Modifier.weight(1f).background(Color.White),
            onQty = { line, d -> model.qtyDelta(line, d) },
            onRemove = { model.removeLine(it) },
            onUnit = { model.openUnitPicker(it) },
            // ubah harga baris hanya untuk owner; kasir cukup + qty
            onPrice = if (model.isOwner) { { l -> model.openPriceEditor(l) } } else null,
            onQtyTap = { l -> model.openQtyEditor(l) },
            selectedIndex = if (state.lines.isEmpty()) -1
            else selectedIndex.coerceIn(-1, state.lines.lastIndex)
        )
    }
}

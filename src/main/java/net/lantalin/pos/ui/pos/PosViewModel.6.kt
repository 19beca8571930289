/*
 * Holds the point-of-sale screen state in one MutableStateFlow and turns cart actions into
 * PosRepository calls, each launched in viewModelScope and returning its Job. Cart lines are read
 * from the state's rawLines but changed only through the repository. The sheet fields act as a
 * small state machine: an open call stores its target line, and applyQtyEditor reads that target
 * back, so it must follow openQtyEditor.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.repo.PosRepository

class PosViewModel(
    private val repo: PosRepository,
    val role: String,
    private val teamId: String
) : ViewModel() {
    private val _state = MutableStateFlow(PosUiState(role = role, teamId = teamId))

    /**
     * Matches by sku in the current snapshot and does nothing if absent; qty 3 becomes 2, while
     * qty 1 sends 0 to changeQty.
     */
    fun decRow(sku: String) = viewModelScope.launch {
        val line = _state.value.rawLines.firstOrNull { it.sku == sku }
        if (line != null) repo.changeQty(line, line.qty - 1)
    }

    fun addBySku(sku: String) = viewModelScope.launch {
        val row = repo.productBySku(sku, _state.value.teamId)
        if (row != null) repo.addToCart(row)
    }

    fun scanToCart(code: String) = viewModelScope.launch {
        // Trimming lets padded scanner input still match, though the message shows the raw code.
        val p = repo.productBySku(code.trim(), _state.value.teamId)
        if (p == null) {
            _state.value = _state.value.copy(message = "Barcode $code tidak ditemukan")
            return@launch
        }
        repo.addToCart(p)
        _state.value = _state.value.copy(message = "${p.fullName} ditambahkan")
    }


    fun qtyDelta(line: CartLineEntity, delta: Double) = viewModelScope.launch {
        repo.changeQty(line, line.qty + delta)
    }

    fun setQty(line: CartLineEntity, qty: Double) = viewModelScope.launch {
        repo.changeQty(line, qty)
    }

    fun openQtyEditor(line: CartLineEntity) {
        // Baris sintetis tidak bisa diedit qty-nya.
        if (isSynthetic(line)) return
        _state.value = _state.value.copy(sheet = PosSheet.QTY, qtyTarget = line)
    }

    fun applyQtyEditor(qty: Double) = viewModelScope.launch {
        val target = _state.value.qtyTarget
        // The sheet closes before the write, even when there is no target or qty is zero or
        // negative, which is then ignored.
        _state.value = _state.value.copy(sheet = PosSheet.NONE, qtyTarget = null)
        if (target != null && qty > 0) repo.changeQty(target, qty)
    }

    fun setDiskon(line: CartLineEntity, diskon: Long) = viewModelScope.launch { repo.changeDiskon(line, diskon) }

    fun setPrice(line: CartLineEntity, price: Long) = viewModelScope.launch { repo.changePrice(line, price) }

    fun removeLine(line: CartLineEntity) = viewModelScope.launch { repo.removeLine(line) }

    fun clearCart() = viewModelScope.launch {
        // State is emptied and recalculated first, so the screen clears before the repository call
        // finishes.
        _state.value = recalc(_state.value.copy(rawLines = emptyList()))
        repo.clearCart()
    }

    fun openUnitPicker(line: CartLineEntity) = viewModelScope.launch {
        val units = repo.unitsForLine(line)
        // The unit sheet opens only after the options have loaded.
        _state.value = _state.value.copy(sheet = PosSheet.UNIT, unitTarget = line, unitOptions = units)
    }

}

/*
 * Turns a key code into a cart action. It reads the current cart rows from a Compose State, moves
 * the selected index kept in a shared MutableState, and sends quantity changes and removals to the
 * view model. The Boolean result tells the caller whether the key was consumed.
 */
package net.lantalin.pos.ui.purchase

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import net.lantalin.pos.data.db.CartLineEntity

/**
 * Handler keyboard untuk navigasi item keranjang: panah atas/bawah memilih baris,
 * kiri/kanan mengubah qty, Delete/Forward Delete menghapus baris terpilih.
 */
internal class CartKeyHandler(
    private val linesRef: State<List<CartLineEntity>>,
    private val vm: PurchasePosViewModel,
    private val cartSelDelegate: MutableState<Int>,
) : (Int) -> Boolean {
    private var cartSel by cartSelDelegate

    override fun invoke(keyCode: Int): Boolean {
        val lines = linesRef.value
        // An empty cart resets the selection to -1, meaning no row is selected, and lets every key
        // pass through.
        if (lines.isEmpty()) { cartSel = -1; return false }
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // With no selection, Up jumps to the last row; otherwise it moves up one row and
                // stops at row 0.
                cartSel = if (cartSel < 0) lines.lastIndex else (cartSel - 1).coerceAtLeast(0); true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                cartSel = if (cartSel < 0) 0 else (cartSel + 1).coerceAtMost(lines.lastIndex); true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                lines.getOrNull(cartSel)?.let { vm.qtyDelta(it, -1.0) }
                // Left and Right count as consumed only when an existing row is selected.
                cartSel in lines.indices
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                lines.getOrNull(cartSel)?.let { vm.qtyDelta(it, +1.0) }
                cartSel in lines.indices
            }
            KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL -> {
                val sel = lines.getOrNull(cartSel) ?: return false
                vm.removeLine(sel)
                // The new index is clamped to the list size after removal. For example, 3 rows
                // with row 2 selected gives min(2, 1) = 1, and removing the only row gives -1.
                cartSel = cartSel.coerceAtMost(lines.size - 2).coerceAtLeast(if (lines.size > 1) 0 else -1)
                true
            }
            else -> false
        }
    }
}

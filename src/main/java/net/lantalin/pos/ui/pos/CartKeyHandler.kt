/*
 * Handles arrow and delete keys on the cart list. It moves the selected index cartSel, where -1
 * means no row, and changes quantities or removes lines through the view model.
 */
package net.lantalin.pos.ui.pos

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.CartLineEntity

internal class CartKeyHandler(private val linesRef: State<List<CartLineEntity>>, private val vm: PosViewModel, private val cartSel: MutableState<Int>) : (Int) -> Boolean {
    override fun invoke(code: Int): Boolean {
            val ls = linesRef.value
            // An empty cart resets the selection to none and leaves every key unhandled.
            if (ls.isEmpty()) { cartSel.value = -1; return false }
            when (code) {
                // With no selection, Up jumps to the last line and Down to the first. Otherwise
                // each steps by one and stops at the list ends, so Up from 0 stays at 0.
                KeyEvent.KEYCODE_DPAD_UP -> cartSel.value = if (cartSel.value < 0) ls.lastIndex else (cartSel.value - 1).coerceAtLeast(0)
                KeyEvent.KEYCODE_DPAD_DOWN -> cartSel.value = if (cartSel.value < 0) 0 else (cartSel.value + 1).coerceAtMost(ls.lastIndex)
                // Left and right change the selected line's quantity by one. They count as handled
                // only when a row is selected.
                KeyEvent.KEYCODE_DPAD_LEFT -> { ls.getOrNull(cartSel.value)?.let { vm.qtyDelta(it, -1.0) }; return cartSel.value in 0 until ls.size }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { ls.getOrNull(cartSel.value)?.let { vm.qtyDelta(it, 1.0) }; return cartSel.value in 0 until ls.size }
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL -> {
                    val l = ls.getOrNull(cartSel.value) ?: return false
                    vm.removeLine(l)
                    // ls is the list from before the removal, so size - 2 is the new last index.
                    // For example, 3 lines with row 2 selected gives 1, and removing the only line
                    // gives -1.
                    cartSel.value = cartSel.value.coerceAtMost(ls.size - 2).coerceAtLeast(if (ls.size > 1) 0 else -1)
                }
                else -> return false
            }
            return true
        }
}

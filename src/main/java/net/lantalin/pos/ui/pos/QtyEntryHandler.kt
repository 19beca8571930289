/*
 * Applies a typed quantity to the currently selected cart line.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.CartLineEntity

internal class QtyEntryHandler(private val linesRef: State<List<CartLineEntity>>, private val vm: PosViewModel, private val cartSel: MutableState<Int>) : (Double) -> Boolean {
    override fun invoke(value: Double): Boolean {
            // Commit multi-digit qty entry to the selected cart line.
            val l = linesRef.value.getOrNull(cartSel.value) ?: return false
            // A missing selection or a synthetic line returns false, so the entry is not consumed.
            if (l.isSynthetic()) return false
            // A zero or negative value still counts as handled but changes nothing; for example, 0
            // leaves the line as it was.
            if (value > 0) vm.setQty(l, value)
            return true
        }
}

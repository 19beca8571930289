/*
 * Callback that takes a cart line and a Double and hands both straight to qtyDelta.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CartLineEntity

class QtyDelta(private val vm: PosViewModel) : (CartLineEntity, Double) -> Unit {
    override fun invoke(line: CartLineEntity, d: Double) {
        vm.qtyDelta(line, d)
    }
}

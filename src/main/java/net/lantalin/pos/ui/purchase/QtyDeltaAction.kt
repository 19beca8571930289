/*
 * Adapts the view model's qtyDelta to a function type and passes the delta unchanged, for example
 * -1.0 or +1.0.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity

/** Tambah/kurangi qty 1 baris. */
internal class QtyDeltaAction(
    private val vm: PurchasePosViewModel,
) : (CartLineEntity, Double) -> Unit {
    override fun invoke(line: CartLineEntity, delta: Double) {
        vm.qtyDelta(line, delta)
    }
}

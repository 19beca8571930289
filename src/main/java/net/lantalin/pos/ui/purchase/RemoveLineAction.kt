/*
 * Fits the view model's removeLine to a one-argument function type so it can be passed as a
 * callback.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity

/** Hapus 1 baris dari keranjang. */
internal class RemoveLineAction(
    private val vm: PurchasePosViewModel,
) : (CartLineEntity) -> Unit {
    override fun invoke(it: CartLineEntity) {
        vm.removeLine(it)
    }
}

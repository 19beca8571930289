/*
 * Passes the given cart row to the view model's openQty, exposing it as a plain callback.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity

/** Buka pengisian qty untuk baris. */
internal class OpenQtyAction(
    private val vm: PurchasePosViewModel,
) : (CartLineEntity) -> Unit {
    override fun invoke(it: CartLineEntity) {
        vm.openQty(it)
    }
}

/*
 * Passes the given cart row to the view model's openPrice, exposing it as a plain callback.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity

/** Buka pengaturan harga untuk baris. */
internal class OpenPriceAction(
    private val vm: PurchasePosViewModel,
) : (CartLineEntity) -> Unit {
    override fun invoke(it: CartLineEntity) {
        vm.openPrice(it)
    }
}

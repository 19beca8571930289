/*
 * Passes the given cart row to the view model's openUnit, exposing it as a plain callback.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.CartLineEntity

/** Buka pengaturan satuan untuk baris. */
internal class OpenUnitAction(
    private val vm: PurchasePosViewModel,
) : (CartLineEntity) -> Unit {
    override fun invoke(it: CartLineEntity) {
        vm.openUnit(it)
    }
}

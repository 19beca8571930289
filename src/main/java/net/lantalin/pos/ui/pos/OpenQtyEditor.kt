/*
 * Callback that takes a cart line and simply delegates to the view model's openQtyEditor.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CartLineEntity

class OpenQtyEditor(private val vm: PosViewModel) : (CartLineEntity) -> Unit {
    override fun invoke(it: CartLineEntity) {
        vm.openQtyEditor(it)
    }
}

/*
 * Callback that takes a cart line and forwards it to openPriceEditor, with no logic of its own.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CartLineEntity

class OpenPriceEditor(private val vm: PosViewModel) : (CartLineEntity) -> Unit {
    override fun invoke(line: CartLineEntity) {
        vm.openPriceEditor(line)
    }
}

/*
 * Callback that holds the view model; invoking it with a cart line calls openUnitPicker on that
 * line.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CartLineEntity

class OpenUnitPicker(private val vm: PosViewModel) : (CartLineEntity) -> Unit {
    override fun invoke(it: net.lantalin.pos.data.db.CartLineEntity) {
        vm.openUnitPicker(it)
    }
}

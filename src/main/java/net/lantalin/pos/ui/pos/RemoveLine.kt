/*
 * Callback with one argument that passes the given cart line to the view model's removeLine.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CartLineEntity

class RemoveLine(private val vm: PosViewModel) : (CartLineEntity) -> Unit {
    override fun invoke(it: net.lantalin.pos.data.db.CartLineEntity) {
        vm.removeLine(it)
    }
}

/*
 * Callback with no arguments that calls clearCart on the held view model.
 */
package net.lantalin.pos.ui.pos

class ClearCartFromCartSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.clearCart()
    }
}

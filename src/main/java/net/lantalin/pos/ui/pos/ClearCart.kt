/*
 * Action that empties the cart through the view model, asking nothing first.
 */
package net.lantalin.pos.ui.pos

internal class ClearCart(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.clearCart()
            }
}

/*
 * Action that opens the checkout sheet without checking the cart contents.
 */
package net.lantalin.pos.ui.pos

internal class OpenCheckoutSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.CHECKOUT)
            }
}

/*
 * Action that opens the cart sheet on the view model.
 */
package net.lantalin.pos.ui.pos

internal class OpenCartSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.CART)
            }
}

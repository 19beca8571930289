/*
 * Callback with no arguments that calls openSheet with the constant PosSheet.CHECKOUT.
 */
package net.lantalin.pos.ui.pos

class OpenCheckoutSheetFromCartSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.openSheet(PosSheet.CHECKOUT)
    }
}

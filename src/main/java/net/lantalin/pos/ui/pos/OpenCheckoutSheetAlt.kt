/*
 * Second checkout-sheet action, identical in effect to OpenCheckoutSheet.
 */
package net.lantalin.pos.ui.pos

internal class OpenCheckoutSheetAlt(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.CHECKOUT)
            }
}

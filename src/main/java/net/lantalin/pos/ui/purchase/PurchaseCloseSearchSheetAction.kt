/*
 * Zero-argument callback that closes the view model's sheet when invoked.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseCloseSearchSheetAction(
    private val vm: PurchasePosViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.closeSheet()
    }
}

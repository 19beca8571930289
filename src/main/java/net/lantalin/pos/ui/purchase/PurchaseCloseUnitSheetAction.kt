/*
 * No-argument callback; each call forwards to the view model's closeSheet.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseCloseUnitSheetAction(
    private val vm: PurchasePosViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.closeSheet()
    }
}

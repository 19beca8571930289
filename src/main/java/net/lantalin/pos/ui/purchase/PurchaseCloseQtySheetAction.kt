/*
 * Wraps the view model's closeSheet as a no-argument action for UI handlers.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseCloseQtySheetAction(
    private val vm: PurchasePosViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.closeSheet()
    }
}

/*
 * Invoking this action closes the purchase sheet through the view model.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseClosePriceSheetAction(
    private val vm: PurchasePosViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.closeSheet()
    }
}

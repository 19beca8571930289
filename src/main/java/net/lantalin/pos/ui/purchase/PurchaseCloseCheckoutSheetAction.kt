/*
 * Action object whose only effect is asking the view model to close the sheet.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseCloseCheckoutSheetAction(
    private val vm: PurchasePosViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.closeSheet()
    }
}

/*
 * Forwards a quantity typed as Double to the view model's applyQty.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseApplyQtyAction(
    private val vm: PurchasePosViewModel,
) : Function1<Double, Unit> {
    override fun invoke(it: Double) {
        vm.applyQty(it)
    }
}

/*
 * Forwards a price given as a Long to the view model's applyPrice.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseApplyPriceAction(
    private val vm: PurchasePosViewModel,
) : Function1<Long, Unit> {
    override fun invoke(it: Long) {
        vm.applyPrice(it)
    }
}

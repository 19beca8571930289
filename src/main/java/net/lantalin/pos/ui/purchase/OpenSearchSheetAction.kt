/*
 * A callback that asks the view model to open the product search sheet.
 */
package net.lantalin.pos.ui.purchase

/** Buka sheet pencarian produk. */
internal class OpenSearchSheetAction(
    private val vm: PurchasePosViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.openSheet(BuySheet.SEARCH)
    }
}

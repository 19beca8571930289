/*
 * Passes each search keyword straight to the view model's onKeyword.
 */
package net.lantalin.pos.ui.purchase

internal class PurchaseKeywordCallback(
    private val vm: PurchasePosViewModel,
) : Function1<String, Unit> {
    override fun invoke(keyword: String) {
        vm.onKeyword(keyword)
    }
}

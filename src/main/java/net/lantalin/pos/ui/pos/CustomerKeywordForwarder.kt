/*
 * Forwards each keyword string unchanged to PosViewModel.onCustomerKeyword.
 */
package net.lantalin.pos.ui.pos

internal class CustomerKeywordForwarder(
    private val receiver: PosViewModel
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        receiver.onCustomerKeyword(keyword)
    }
}

/*
 * String callback that forwards its argument unchanged to PosViewModel.applyVoucher.
 */
package net.lantalin.pos.ui.pos

internal class ApplyVoucherAction(private val vm: PosViewModel) : (String) -> Unit {
    override fun invoke(it: String) = vm.applyVoucher(it)
}

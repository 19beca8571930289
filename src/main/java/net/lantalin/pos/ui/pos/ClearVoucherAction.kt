/*
 * Zero-argument callback that simply calls PosViewModel.clearVoucher when invoked.
 */
package net.lantalin.pos.ui.pos

internal class ClearVoucherAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() = vm.clearVoucher()
}

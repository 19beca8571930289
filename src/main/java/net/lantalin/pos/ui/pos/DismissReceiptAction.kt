/*
 * Zero-argument callback that dismisses the receipt via PosViewModel.dismissReceipt.
 */
package net.lantalin.pos.ui.pos

internal class DismissReceiptAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() = vm.dismissReceipt()
}

/*
 * Zero-argument callback that closes the current sheet through PosViewModel.closeSheet.
 */
package net.lantalin.pos.ui.pos

internal class CloseCheckoutSheetAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() = vm.closeSheet()
}

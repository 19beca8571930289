/*
 * Another zero-argument callback, closing the current sheet via PosViewModel.closeSheet.
 */
package net.lantalin.pos.ui.pos

internal class CloseGuestSheetAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() = vm.closeSheet()
}

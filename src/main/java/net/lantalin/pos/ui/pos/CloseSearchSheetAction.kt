/*
 * Zero-argument callback that closes the current sheet through PosViewModel.
 */
package net.lantalin.pos.ui.pos

internal class CloseSearchSheetAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() = vm.closeSheet()
}

/*
 * Callback with no arguments that runs closeSheet on the held view model.
 */
package net.lantalin.pos.ui.pos

class ClosePriceSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

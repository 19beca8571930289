/*
 * Callback with no parameters whose only action is calling closeSheet on the view model.
 */
package net.lantalin.pos.ui.pos

class CloseUnitSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

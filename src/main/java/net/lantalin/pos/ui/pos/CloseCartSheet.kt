/*
 * Callback with no parameters; each invocation runs closeSheet on the stored view model.
 */
package net.lantalin.pos.ui.pos

class CloseCartSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

/*
 * Callback with no arguments; each invocation calls closeSheet on the held view model.
 */
package net.lantalin.pos.ui.pos

class CloseTableSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

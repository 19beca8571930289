/*
 * Callback with no parameters that delegates every invocation to the view model's closeSheet.
 */
package net.lantalin.pos.ui.pos

class CloseQtySheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

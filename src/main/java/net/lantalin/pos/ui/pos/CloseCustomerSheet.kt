/*
 * Callback with no arguments that calls closeSheet on the held view model.
 */
package net.lantalin.pos.ui.pos

class CloseCustomerSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

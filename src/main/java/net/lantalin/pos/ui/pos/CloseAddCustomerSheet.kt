/*
 * Callback with no arguments; every call runs closeSheet on the stored view model.
 */
package net.lantalin.pos.ui.pos

class CloseAddCustomerSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}

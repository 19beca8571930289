/*
 * Action that opens the add-customer sheet on the view model.
 */
package net.lantalin.pos.ui.pos

internal class OpenAddCustomerSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.ADD_CUSTOMER)
            }
}

/*
 * Action that opens the customer sheet on the view model.
 */
package net.lantalin.pos.ui.pos

internal class OpenCustomerSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.CUSTOMER)
            }
}

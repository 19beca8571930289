/*
 * Zero-argument callback that opens the ADD_CUSTOMER sheet through PosViewModel.openSheet.
 */
package net.lantalin.pos.ui.pos

internal class OpenAddCustomerSheetAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() = vm.openSheet(PosSheet.ADD_CUSTOMER)
}

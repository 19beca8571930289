/*
 * Callback that passes the picked customer record to PosViewModel.selectCustomer.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CustomerEntity

internal class SelectCustomerAction(private val vm: PosViewModel) : (CustomerEntity) -> Unit {
    override fun invoke(it: CustomerEntity) {
        vm.selectCustomer(it)
    }
}

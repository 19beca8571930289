/*
 * Callback that takes four strings and passes name, phone, email and team id unchanged to
 * addCustomer.
 */
package net.lantalin.pos.ui.pos

class AddCustomer(private val vm: PosViewModel) : (String, String, String, String) -> Unit {
    override fun invoke(name: String, phone: String, email: String, teamId: String) {
        vm.addCustomer(name, phone, email, teamId)
    }
}

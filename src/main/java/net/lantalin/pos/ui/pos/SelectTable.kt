/*
 * Callback that takes a String and forwards it to selectTable on the view model.
 */
package net.lantalin.pos.ui.pos

class SelectTable(private val vm: PosViewModel) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.selectTable(it)
    }
}

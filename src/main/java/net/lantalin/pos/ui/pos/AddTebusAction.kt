/*
 * String callback that passes its argument straight to PosViewModel.addTebus.
 */
package net.lantalin.pos.ui.pos

internal class AddTebusAction(private val vm: PosViewModel) : (String) -> Unit {
    override fun invoke(it: String) = vm.addTebus(it)
}

/*
 * Adapts a string callback to PosViewModel.setGuestName, passing the text unchanged.
 */
package net.lantalin.pos.ui.pos

internal class GuestNameSetter(private val vm: PosViewModel) : (String) -> Unit {
    override fun invoke(it: String) = vm.setGuestName(it)
}

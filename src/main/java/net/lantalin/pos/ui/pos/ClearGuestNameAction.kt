/*
 * Callback that clears the guest name by setting it to empty.
 */
package net.lantalin.pos.ui.pos

internal class ClearGuestNameAction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.setGuestName("")
    }
}

/*
 * Adapts vm.dismissRestore into a no-argument callback usable directly as onClick.
 */
package net.lantalin.pos.ui.license

// onClick handler for the restore dialog's cancel button.
class DismissRestoreAction(private val vm: LicenseViewModel) : () -> Unit {
    override fun invoke() = vm.dismissRestore()
}

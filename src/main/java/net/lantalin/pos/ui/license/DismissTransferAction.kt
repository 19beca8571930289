/*
 * Adapts vm.dismissTransfer into a no-argument callback usable directly as onClick.
 */
package net.lantalin.pos.ui.license

// onClick handler for the transfer dialog's cancel button.
class DismissTransferAction(private val vm: LicenseViewModel) : () -> Unit {
    override fun invoke() = vm.dismissTransfer()
}

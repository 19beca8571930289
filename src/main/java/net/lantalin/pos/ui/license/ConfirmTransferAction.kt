/*
 * Reads serial.value when invoked rather than at construction, so the view model receives whatever
 * serial has been typed by the time of confirming.
 */
package net.lantalin.pos.ui.license

import androidx.compose.runtime.MutableState

// onClick handler for the transfer confirmation dialog's confirm button.
class ConfirmTransferAction(
    private val vm: LicenseViewModel,
    private val fingerprint: String,
    private val deviceInfo: String,
    private val serial: MutableState<String>,
) : () -> Unit {
    override fun invoke() { vm.confirmTransfer(serial.value, fingerprint, deviceInfo) }
}

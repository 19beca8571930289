/*
 * A callback that stores each text style it receives into the address state, replacing the
 * previous style.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.print.ReceiptDoc

private class PrintSettingsAddressStyleChange(
    private val addressDelegate: MutableState<ReceiptDoc.TextStyle>,
) : (ReceiptDoc.TextStyle) -> Unit {
    override fun invoke(style: ReceiptDoc.TextStyle) {
        addressDelegate.value = style
    }
}

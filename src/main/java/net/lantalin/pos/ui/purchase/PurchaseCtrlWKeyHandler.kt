/*
 * Turns a Ctrl+W key press into a call that closes the view model's sheet, and returns true when
 * the event is consumed.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PurchaseCtrlWKeyHandler(
    private val vm: PurchasePosViewModel,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so releasing W returns false and does not close the sheet again.
        return (
            event.type == KeyEventType.KeyDown &&
                event.isCtrlPressed &&
                event.key == Key.W
            ).also { if (it) vm.closeSheet() }
    }
}

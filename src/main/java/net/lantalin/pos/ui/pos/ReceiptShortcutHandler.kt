/*
 * Key handler for the receipt view that dismisses the receipt through PosViewModel.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Ctrl+W closes the receipt.
internal class ReceiptShortcutHandler(private val vm: PosViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {

        // Only KeyDown matches, so releasing the same keys isn't handled a second time.
        return if (
            ev.type == KeyEventType.KeyDown &&
            ev.isCtrlPressed &&
            ev.key == Key.W
        ) {

            vm.dismissReceipt()

            true

        } else {

            // Returning false leaves every other key event to other handlers.
            false

        }
    }
}

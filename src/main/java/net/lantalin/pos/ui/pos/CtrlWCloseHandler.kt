/*
 * Closes the open sheet on Ctrl+W and acts only on the key-down event. The matching key-up and
 * every other key return false and pass on.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CtrlWCloseHandler(private val vm: PosViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
            return if (ev.type == KeyEventType.KeyDown && ev.isCtrlPressed && ev.key == Key.W) { vm.closeSheet(); true } else false
        }
}

/*
 * Does not clear the cart itself. It only sets the shared flag to true so that the confirmation
 * dialog is shown.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Buka dialog konfirmasi kosongkan keranjang. */
internal class ConfirmClearAction(
    private val confirmClearDelegate: MutableState<Boolean>,
) : () -> Unit {
    private var confirmClear by confirmClearDelegate

    override fun invoke() {
        confirmClear = true
    }
}

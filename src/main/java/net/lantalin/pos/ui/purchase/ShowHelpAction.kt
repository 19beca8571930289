/*
 * Opens the help panel by setting the shared Boolean state to true; this callback never sets it
 * back to false.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Buka panel bantuan. */
internal class ShowHelpAction(
    private val showHelpDelegate: MutableState<Boolean>,
) : () -> Unit {
    private var showHelp by showHelpDelegate

    override fun invoke() {
        showHelp = true
    }
}

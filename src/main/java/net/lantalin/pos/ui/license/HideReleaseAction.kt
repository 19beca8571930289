/*
 * Cancel callback for the release dialog; it only resets the flag and calls nothing on the view
 * model.
 */
package net.lantalin.pos.ui.license

import androidx.compose.runtime.MutableState

// Hides the release-confirmation dialog.
class HideReleaseAction(private val showRelease: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRelease.value = false
    }
}

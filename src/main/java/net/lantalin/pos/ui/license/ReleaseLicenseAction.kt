/*
 * Confirm callback for releasing the license: it clears the dialog flag before asking the view
 * model to release, so the dialog closes at once instead of staying open during the request.
 */
package net.lantalin.pos.ui.license

import android.content.Context
import androidx.compose.runtime.MutableState

// onClick handler for the release-confirmation dialog's confirm button:
// hides the dialog and releases the license.
class ReleaseLicenseAction(
    private val vm: LicenseViewModel,
    private val context: Context,
    private val fingerprint: String,
    private val showRelease: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRelease.value = false
        vm.releaseLicense(context, fingerprint)
    }
}

/*
 * Function object that, when invoked, sets the shared showRelease flag to true.
 */
package net.lantalin.pos.ui.license

import androidx.compose.runtime.MutableState

internal class LicenseShowReleaseAction(
    private val showRelease: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRelease.value = true
    }
}

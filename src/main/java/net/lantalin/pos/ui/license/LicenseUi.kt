/*
 * Immutable license screen state; the defaults mean still loading, a Free license, an empty server
 * URL, not busy, and no message, transfer or restore offer.
 */
package net.lantalin.pos.ui.license

import net.lantalin.pos.license.LicenseState

data class LicenseUi(
    val loading: Boolean = true,
    val state: LicenseState = LicenseState.Free,
    val server: String = "",
    val busy: Boolean = false,
    val message: String? = null,
    val oldDevice: String? = null,
    val hasBackup: Boolean = false,
)

/*
 * Represents the license tier: Free, or Full with its serial and expiry.
 */
package net.lantalin.pos.license

sealed interface LicenseState {
    data object Free : LicenseState
    data class Full(val serial: String, val expiresAt: Long) : LicenseState
}

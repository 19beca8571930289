/*
 * Models the three answers to a license refresh: a renewed token, a serial the server now counts
 * as free, or a failed call (network or server error).
 */
package net.lantalin.pos.license

sealed interface RefreshResult {
    data class Full(val token: String) : RefreshResult
    data object Free : RefreshResult
    data class Fail(val message: String) : RefreshResult
}

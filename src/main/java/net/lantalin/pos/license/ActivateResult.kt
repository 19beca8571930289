/*
 * Models the three outcomes of activating a serial: a granted token with its expiry, a serial
 * bound to another device, or a failure message.
 */
package net.lantalin.pos.license

sealed interface ActivateResult {
    data class Success(
        val token: String,
        val expiresAt: Long,
        /** true bila ada backup yang sudah dipulihkan. */
        val hasBackup: Boolean = false,
    ) : ActivateResult

    /** Serial sudah aktif di perangkat lain & perlu dialihkan. */
    data class NeedsTransfer(val oldDevice: String) : ActivateResult

    data class Fail(val message: String) : ActivateResult
}

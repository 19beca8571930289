/*
 * Models the two outcomes of moving a serial to this device: a granted token, or a failure
 * message.
 */
package net.lantalin.pos.license

sealed interface TransferResult {
    data class Success(val token: String, val hasBackup: Boolean = false) : TransferResult
    data class Fail(val message: String) : TransferResult
}

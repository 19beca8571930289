/*
 * Gives the notification permission request a callback object that does nothing with the granted
 * flag.
 */
package net.lantalin.pos.ui.sync

// Hasil permintaan izin notifikasi diabaikan.
internal object NotifPermissionCallback : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) { /* no-op */ }
}

/*
 * Suspends while settings generate a new token and stores it in the shared UI state.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lantalin.pos.sync.SyncService
import net.lantalin.pos.sync.SyncSettings

// Ganti token pairing, lalu kirim ke layanan sinkron bila sedang berjalan.
internal suspend fun refreshToken(
    settings: SyncSettings,
    ctx: Context,
    token: MutableState<String>,
    running: State<Boolean>
) {
    token.value = settings.regenerateToken()
    // The token is pushed only when running reads true at this moment.
    if (running.value) SyncService.pushToken(ctx, token.value)
}

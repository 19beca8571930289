/*
 * Confirms a scanned pairing as a callable. It closes the prompt right away. A coroutine then
 * saves the server as the client config and sets the CLIENT role in both settings and UI state. It
 * starts the client engine and runs one first sync while a busy banner shows.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.ClientConfig
import net.lantalin.pos.sync.PairingInfo
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.sync.SyncSettings

internal data class ConfirmPairingAction(
    val scope: CoroutineScope,
    val pending: MutableState<Pair<PairingInfo, String>?>,
    val info: PairingInfo,
    val serverStore: String,
    val settings: SyncSettings,
    val ctx: Context,
    val repo: PosRepository,
    val client: MutableState<ClientConfig?>,
    val role: MutableState<SyncRole>,
    val busy: MutableState<Boolean>,
    val busyText: MutableState<String>,
    val message: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Cleared before launching, so the confirmation prompt closes at once while the coroutine
        // keeps working.
        pending.value = null
        scope.launch {
            val cc = ClientConfig(info.url, info.token, serverStore, info.serverId)
            settings.saveClient(cc)
            settings.setRole(SyncRole.CLIENT)
            client.value = cc
            role.value = SyncRole.CLIENT
            busy.value = true
            busyText.value = "Mengambil data dari server…"
            // Jalankan client lalu langsung lakukan sinkron pertama.
            SyncEngine.startClient(ctx, repo)
            // syncOnce reports a Boolean. Busy is turned off either way, and only a failure sets a
            // message.
            val ok = SyncEngine.syncOnce()
            busy.value = false
            if (!ok) {
                // The error text comes from the shared link state in SyncHub. When it is null the
                // message falls back to "coba lagi".
                val e = SyncHub.link.value.error
                message.value =
                    "Tersambung, tetapi sinkron pertama belum berhasil: " +
                        (e ?: "coba lagi") + ". Akan dicoba otomatis."
            }
        }
    }
}

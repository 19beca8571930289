/*
 * Disconnects this device from its server and returns it to the standalone role, warning through
 * messageState when transactions were still unsent.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.ClientConfig
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.sync.SyncSettings

internal class LeaveServerAction(
    private val repo: PosRepository,
    private val settings: SyncSettings,
    private val messageState: MutableState<String?>,
    private val clientState: MutableState<ClientConfig?>,
    private val roleState: MutableState<SyncRole>
): suspend () -> Unit {
    override suspend fun invoke() {
        // Unsent transactions are counted before the link is dropped
        val pending = SyncHub.link.value.pending
        SyncEngine.becomeStandalone(repo)
        // With zero pending, no message is set and any earlier messageState value is left as it
        // is; for example, a pending count of 3 produces a message that starts with "3 transaksi".
        if (pending > 0) {
            messageState.value =
                "$pending transaksi belum sempat terkirim ke server dan tidak akan dikirim lagi."
        }
        // The saved client configuration is cleared and the role is stored before the UI states
        // are reset, so a null clientState matches the settings.
        settings.clearClient()
        settings.setRole(SyncRole.STANDALONE)
        clientState.value = null
        roleState.value = SyncRole.STANDALONE
    }
}

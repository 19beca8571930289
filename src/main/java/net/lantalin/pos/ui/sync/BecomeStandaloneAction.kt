/*
 * Switches this device to the standalone role: it stops the sync service, tells SyncEngine to go
 * standalone, saves the role in settings and then updates roleState.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.sync.SyncService
import net.lantalin.pos.sync.SyncSettings

internal class BecomeStandaloneAction(
    private val ctx: Context,
    private val repo: PosRepository,
    private val settings: SyncSettings,
    private val roleState: MutableState<SyncRole>
): suspend () -> Unit {
    override suspend fun invoke() {
        SyncService.stop(ctx)
        SyncEngine.becomeStandalone(repo)
        settings.setRole(SyncRole.STANDALONE)
        // roleState changes last, after the setting is saved, so observers see STANDALONE only
        // once the stored role already matches.
        roleState.value = SyncRole.STANDALONE
    }
}

/*
 * Supplies the list item that offers to turn this device into the server. When invoked inside a
 * LazyColumn item, it draws a RoleOption with the Dns icon, a title, a description and a button
 * label. The option's action passes every captured value on to becomeServer: the license flag and
 * message, the context, the notification permission launcher, the coroutine scope, the settings,
 * the repository and the UI states that call may update. Nothing is computed here, because the
 * instance only carries these values from construction into that call.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.sync.SyncSettings

internal class ServerRoleItem(
    private val licensed: Boolean,
    private val licenseMsg: String,
    private val ctx: Context,
    private val notifPerm: ManagedActivityResultLauncher<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val messageState: MutableState<String?>,
    private val settings: SyncSettings,
    private val repo: PosRepository,
    private val busyState: MutableState<Boolean>,
    private val busyTextState: MutableState<String>,
    private val tokenState: MutableState<String>,
    private val roleState: MutableState<SyncRole>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        RoleOption(
            Icons.Filled.Dns,
            "Jadikan Server",
            "Perangkat utama yang menyimpan produk, harga, stok & laporan gabungan. " +
                    "Tetap bisa dipakai jualan. Cocok untuk tablet pemilik.",
            "Jadikan Server"
        ) {
            becomeServer(
                licensed = licensed,
                licenseMsg = licenseMsg,
                ctx = ctx,
                notifPerm = notifPerm,
                coroutineScope = coroutineScope,
                messageState = messageState,
                settings = settings,
                repo = repo,
                busyState = busyState,
                busyTextState = busyTextState,
                tokenState = tokenState,
                roleState = roleState
            )
        }
    }
}

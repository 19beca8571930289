/*
 * Renders a sync status card as a lazy list item, reading every line from the current
 * SyncHub.LinkStatus and the caller's clock value in now. The busy, busyText and message holders
 * belong to the caller and are written by the two buttons, so the surrounding screen sees work in
 * progress. "Sync sekarang" hands those holders to syncAction, while "Cek ulang" launches
 * SyncEngine.heartbeat in the given scope and sets busy around it.
 */
package net.lantalin.pos.ui.sync

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.ui.theme.PosColor

/** Sync status card: last download, pending uploads, progress/error and the sync / re-check buttons. */
@Composable
internal fun LazyItemScope.MultiKasirSyncItem(
    link: State<SyncHub.LinkStatus>,
    now: MutableState<Long>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    busyText: MutableState<String>,
    message: MutableState<String?>,
    ctx: Context,
    repo: PosRepository,
) {
    Card("Sinkronisasi") {
        // With no lastSyncAt the line reads "belum pernah"; otherwise ago measures the gap from
        // now.value.
        val seen = link.value.lastSyncAt
        val t = if (seen != null) "diperbarui " + ago(now.value, seen) ?: "belum pernah" else "belum pernah"
        // The third argument is true only when pending is above zero; for example, pending 3 shows
        // "3 data".
        SyncLine("Data dari server", t); SyncLine("Transaksi belum terkirim", if (link.value.pending == 0) "tidak ada" else "${link.value.pending} data", link.value.pending > 0)
        link.value.progress?.let { Text(it, color = PosColor.primary, fontSize = 12.sp) }
        // Shown only while there is no progress text, so the two status lines never appear
        // together.
        if (link.value.syncing && link.value.progress == null) Text("Sedang sinkron…", color = PosColor.primary, fontSize = 12.sp)
        // The error shows only when the link is disconnected, error is non-null and lastOkAt is
        // set.
        if (!link.value.connected && link.value.error != null && link.value.lastOkAt != null) Text(link.value.error!!, color = PosColor.red, fontSize = 11.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Button(onClick = syncAction(scope, busy, busyText, message), modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary), content = { Text("Sync sekarang", fontWeight = FontWeight.Bold) })
            // busy is cleared only after heartbeat returns, so the busy state stays up while the
            // server is contacted.
            OutlinedButton(onClick = { scope.launch { busy.value = true; busyText.value = "Menghubungi server…"; SyncEngine.heartbeat(ctx, repo); busy.value = false } }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp), content = { Text("Cek ulang") })
        }
    }
}

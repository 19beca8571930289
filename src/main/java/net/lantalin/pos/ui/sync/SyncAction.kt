/*
 * Returns a click handler that launches one sync round in the given scope. It shows a fixed busy
 * text while the round runs. On failure it reports the hub's link error, or a fallback message if
 * there is none.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncHub

/**
 * Lambda `sync` — sinkron sekali dengan [SyncEngine]:
 *  - sukses → [SyncEngine.syncOnce] mengembalikan `true`, tanpa pesan;
 *  - gagal  → pesan = error sambung ke server bila ada,
 *             fallback "Sinkron gagal. Coba lagi.".
 * Status 'sedang bekerja' di-set true dulu lalu di-reset false setelah selesai.
 */
internal fun syncAction(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    busyText: MutableState<String>,
    message: MutableState<String?>,
): () -> Unit = {
    scope.launch {
        busy.value = true
        busyText.value = "Sinkron dengan server…"
        // This runs inside the launched coroutine, so the click handler returns at once.
        val ok = SyncEngine.syncOnce()
        busy.value = false
        // On success the message is left as it was, so an earlier failure text stays until the
        // caller clears it.
        if (!ok) {
            val fallback = "Sinkron gagal. Coba lagi."
            // The error is read after the round ends, so it reflects the link state at that
            // moment.
            message.value = SyncHub.link.value.error ?: fallback
        }
    }
}

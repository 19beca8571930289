/*
 * Runs a full resync through the repository's sync store behind a busy indicator, then reports
 * either success or the exception's message through messageState.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.repo.PosRepository

internal class ResyncAction(
    private val busyState: MutableState<Boolean>,
    private val busyTextState: MutableState<String>,
    private val repo: PosRepository,
    private val messageState: MutableState<String?>
): suspend () -> Unit {
    override suspend fun invoke() {
        // The busy flag is raised before the work starts, and it is cleared after both the success
        // path and the failure path.
        busyState.value = true
        busyTextState.value = "Menyiapkan data…"
        try {
            // withContext suspends until resyncAll finishes on the IO dispatcher, which keeps that
            // work off the caller's thread.
            withContext(Dispatchers.IO) { repo.syncStore.resyncAll() }
            messageState.value =
                "Siap. Kasir akan mengambil ulang data pada sinkron berikutnya (±10 detik)."
        } catch (e: Exception) {
            messageState.value = "Gagal: ${e.message}"
        }
        busyState.value = false
    }
}

/*
 * Confirms a restore: it clears the pending Uri, then in a coroutine reads the chosen file on the
 * IO dispatcher and hands it to Backup.importFrom, with busy set to true meanwhile. Success
 * restarts the app. Every failure becomes a failed Result and ends as a snackbar message, whether
 * the stream can't be opened, the import fails or an exception is thrown.
 */
package net.lantalin.pos.ui.account

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.backup.Backup
import net.lantalin.pos.ui.common.restartApp

internal class RestoreConfirmClick(
    private val scope: CoroutineScope,
    private val pendingRestore: MutableState<Uri?>,
    private val context: Context,
    private val snackbar: SnackbarHostState,
    private val busy: MutableState<Boolean>,
    private val uri: Uri,
) : Function0<Unit> {
    override fun invoke() {
        // This runs synchronously, before the coroutine starts, so the pending Uri is gone at once
        // whatever the outcome.
        pendingRestore.value = null
        scope.launch {
            busy.value = true
            val result = withContext(Dispatchers.IO) {
                try {
                    val stream = context.contentResolver.openInputStream(uri)
                    if (stream == null) {
                        Result.failure<Unit>(IllegalStateException("Tidak bisa membuka berkas"))
                    } else {
                        // importFrom already reports its own outcome as a Result
                        stream.use { Backup.importFrom(context, it) }
                    }
                } catch (e: Exception) {
                    // Exceptions are folded into a failed Result, so the coroutine reaches the
                    // busy reset and message path below instead of failing.
                    Result.failure<Unit>(e)
                }
            }
            busy.value = false
            if (result.isSuccess) {
                restartApp(context)
            } else {
                // The fallback text is used when the failure carries a null message.
                snackbar.showSnackbar(result.exceptionOrNull()?.message ?: "Gagal memulihkan data")
            }
        }
    }
}

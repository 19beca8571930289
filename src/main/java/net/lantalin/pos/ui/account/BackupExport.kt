/*
 * Raises a shared busy flag, runs the backup export on the IO dispatcher, then lowers the flag and
 * shows the export's message in a snackbar.
 */
package net.lantalin.pos.ui.account

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runBackupExport(snackbar: SnackbarHostState, busy: MutableState<Boolean>, context: Context, uri: Uri) {
    busy.value = true
    val message = withContext(Dispatchers.IO) { exportMessage(context, uri) }
    // Cleared before showSnackbar because that call suspends until the snackbar is dismissed.
    busy.value = false
    snackbar.showSnackbar(message)
}

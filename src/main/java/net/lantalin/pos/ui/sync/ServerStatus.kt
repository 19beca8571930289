/*
 * Shows the server's running state. While the server is stopped, it also offers a button that
 * calls SyncService.start. Both inputs are State values, so changes to them recompose this block.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

@Composable
internal fun ServerStatus(
    running: State<Boolean>, serverErr: State<String?>, ctx: Context
) {
    // A null serverErr falls back to "Server belum berjalan"; any error string replaces that text.
    StatusRow(running.value, "Server aktif", serverErr.value ?: "Server belum berjalan")
    if (!running.value) {
        OutlinedButton(
            onClick = startSyncServiceAction(ctx),
            shape = RoundedCornerShape(10.dp)
        ) { Text("Jalankan server") }
    }
}

/*
 * Adds the backup section to a lazy list: an explanatory text, an export card, a restore card and,
 * while busy is true, a centred progress spinner. The cards only call launch on the two launchers
 * with their inputs and do nothing else themselves. Both cards read busy, so they are disabled
 * while an operation runs and come back once busy turns false. The three fixed items use null
 * keys, so the list keys them by position.
 */
package net.lantalin.pos.ui.account

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.backup.Backup
import net.lantalin.pos.ui.product.ActionCard

internal class BackupItems(
    private val busy: MutableState<Boolean>,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(key = null, contentType = null) {
            Text(
                "Gunakan backup untuk memindahkan data ke perangkat lain. " +
                    "Berkas backup berisi seluruh data aplikasi, termasuk " +
                    "produk, transaksi, dan pengaturan.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        lazyColumn.item(key = null, contentType = null) {
            // Reading busy.value inside the item content means the card recomposes when the flag
            // changes.
            ActionCard(
                icon = Icons.Filled.Backup,
                title = "Buat Backup",
                subtitle = "Simpan berkas backup ke perangkat / penyimpanan",
                enabled = !busy.value,
                onClick = {
                    exportLauncher.launch(Backup.suggestedFileName())
                },
            )
        }
        lazyColumn.item(key = null, contentType = null) {
            ActionCard(
                icon = Icons.Filled.Restore,
                title = "Pulihkan Backup",
                subtitle = "Ganti data saat ini dengan berkas backup",
                enabled = !busy.value,
                onClick = {
                    importLauncher.launch(arrayOf("*/*"))
                },
            )
        }
        // This check runs while the list content is built, not inside an item. The spinner item is
        // therefore present only while busy is true when the list is built.
        if (busy.value) {
            lazyColumn.item(key = null, contentType = null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The fixed 28.dp height keeps the spinner small within the padded row.
                    CircularProgressIndicator(
                        modifier = Modifier.height(28.dp),
                        strokeWidth = 3.dp,
                    )
                }
            }
        }
    }
}

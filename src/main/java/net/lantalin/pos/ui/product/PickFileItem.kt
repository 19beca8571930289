/*
 * Card that opens the system file picker for the import spreadsheet and is disabled while busy is
 * true.
 */
package net.lantalin.pos.ui.product

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Kartu pilih file `.xlsx` untuk diimpor. */
@Composable
internal fun LazyItemScope.PickFileItem(
    busy: MutableState<Boolean>,
    pickLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
                ActionCard(
                    Icons.Filled.UploadFile, "Pilih File Excel", "Baca produk dari file .xlsx",
                    enabled = !busy.value,
                ) {
                    pickLauncher.launch(
                        arrayOf(
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            "application/octet-stream",
                            "*/*",
                        ),
                    )
                }
}

/*
 * Card that starts the create-document flow for the product template, disabled while busy is true.
 */
package net.lantalin.pos.ui.product

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.lantalin.pos.domain.Fmt

/** Kartu unduh template Excel (`.xlsx`). */
@Composable
internal fun LazyItemScope.TemplateDownloadItem(
    busy: MutableState<Boolean>,
    templateLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
                ActionCard(
                    Icons.Filled.Download, "Unduh Template Excel", "File contoh siap diisi (.xlsx)",
                    enabled = !busy.value,
                ) {
                    // The suggested file name embeds Fmt.today(), so downloads on different days
                    // get different default names; the chosen Uri comes back through the
                    // launcher's result callback.
                    templateLauncher.launch("template_produk_${Fmt.today()}.xlsx")
                }
}

/*
 * Holds fixed composable lambdas for the backup screen's lazy list items. They live in an object,
 * so each property is created once and every use shares that one instance.
 */
package net.lantalin.pos.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

internal object BackupScreenLambdas {
    /**
     * Status line in the primary color at 12sp.
     */
    val processingText: @Composable LazyItemScope.() -> Unit = { Text("Memproses…", color = PosColor.primary, fontSize = 12.sp) }
    /**
     * The two string parts are joined with +, and the trailing space on the first part keeps one
     * space between the sentences.
     */
    val descriptionText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Cadangkan seluruh data (produk, stok, transaksi, pelanggan) ke satu berkas, " +
                "atau pulihkan dari berkas backup.",
            color = PosColor.muted, fontSize = 12.sp,
        )
    }
}

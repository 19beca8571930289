/*
 * Offers the cashier role as a RoleOption in a lazy list, with a phone icon, title, description
 * and "Scan QR Server" button. Pressing it runs scanQrServerAction, so scanning depends on the
 * caller's launcher. The description warns that local products, prices, promos, customers and
 * users get replaced by server data.
 */
package net.lantalin.pos.ui.sync

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.runtime.Composable
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

@Composable
internal fun LazyItemScope.ClientRoleOption(
    scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>
) {
    RoleOption(
        icon = Icons.Filled.PhoneAndroid,
        title = "Sambung sebagai Kasir",
        desc = "Scan QR dari perangkat server. Produk, harga, promo, pelanggan & pengguna di perangkat ini diganti dengan data server.",
        buttonLabel = "Scan QR Server",
        onClick = scanQrServerAction(scanLauncher),
    )
}

/*
 * Shows an icon button whose taps go to a ScanLauncherClick built around the given barcode scan
 * launcher.
 */
package net.lantalin.pos.ui.stock

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

internal class ScanIconButton(
    private val scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>
) {

    @Composable
    operator fun invoke() {
        IconButton(onClick = ScanLauncherClick(scanLauncher)) {
            Icon(Icons.Filled.QrCodeScanner, "Scan barcode", tint = Color.White)
        }
    }
}

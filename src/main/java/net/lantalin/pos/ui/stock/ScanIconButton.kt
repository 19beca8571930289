/*
 * Shows an icon button whose taps go to a ScanLauncherClick built around the given barcode scan
 * launcher.
 */
package net.lantalin.pos.ui.stock

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

private class ScanIconButton(
    private val scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>
) {

    @Composable
    operator fun invoke() {
        // The button's icon content is the shared ComposableSingletonsStockScreens.lambda3.
        IconButton(
            onClick = ScanLauncherClick(scanLauncher),
            content = ComposableSingletonsStockScreens.lambda3
        )
    }
}

/*
 * Builds a click handler that opens the barcode scanner through the given launcher, with portrait
 * options and a prompt pointing to the server's Multi Kasir QR; the result reaches the launcher's
 * own callback.
 */
package net.lantalin.pos.ui.sync

import androidx.activity.compose.ManagedActivityResultLauncher
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import net.lantalin.pos.ui.scan.portraitScanOptions

internal fun scanQrServerAction(scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>): () -> Unit =
    {
        scanLauncher.launch(
            portraitScanOptions("Scan QR di menu Multi Kasir perangkat server")
        )
    }

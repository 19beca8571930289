/*
 * Suspends while showing a snackbar saying camera permission is needed to scan.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCameraPermissionSnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Izin kamera diperlukan untuk scan")
}

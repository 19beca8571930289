/*
 * Shows a fixed camera-permission message in the given snackbar host, and show suspends until the
 * snackbar is dismissed.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.material3.SnackbarHostState

internal class CameraPermissionSnackbar(

    private val snackbar: SnackbarHostState) {

    suspend fun show() {

        snackbar.showSnackbar("Izin kamera diperlukan untuk scan")

    }

}

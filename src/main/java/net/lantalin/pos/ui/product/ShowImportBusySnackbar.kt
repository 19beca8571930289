/*
 * Suspending action that shows the import-in-progress message on the given snackbar host; the
 * scope argument is unused and the call suspends until dismissed.
 */
package net.lantalin.pos.ui.product

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/** Impor berjalan: beri tahu lewat snackbar agar pengguna menunggu. */
internal class ShowImportBusySnackbar(
    private val snackbar: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar("Tunggu, impor sedang berjalan…")
    }

}

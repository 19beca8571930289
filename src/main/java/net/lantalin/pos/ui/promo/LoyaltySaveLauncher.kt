/*
 * Saves the loyalty settings when invoked as a no-argument callback, launching a coroutine that
 * reads the shared enabled and earn-per states, stores them through the repository, then confirms
 * with a snackbar.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository

class LoyaltySaveLauncher(
    private val scope: CoroutineScope,
    private val repo: PosRepository,
    private val snackbar: SnackbarHostState,
    private val earnPer: MutableState<String>,
    private val enabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        launchSave()
    }

    private fun launchSave() {
        scope.launch {
            // Falls back to 1000 when the field holds no digits or does not fit in a Long
            val earn = earnPer.value.filter { it.isDigit() }.toLongOrNull() ?: 1_000L
            repo.saveLoyalty(enabled.value, earn)
            // Runs only after saveLoyalty returns, so a save that throws shows no confirmation.
            snackbar.showSnackbar("Pengaturan loyalty tersimpan")
        }
    }
}

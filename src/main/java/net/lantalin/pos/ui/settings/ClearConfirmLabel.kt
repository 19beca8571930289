/*
 * Renders the confirm-button label of the clear dialog as RowScope content, reading clearBusy on
 * each composition so its red bold text switches while the clear is in progress.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import net.lantalin.pos.ui.theme.PosColor

/** Label konfirmasi “Ya, Kosongkan” yang menjadi “Menghapus…” saat busy. */
internal class ClearConfirmLabel(private val clearBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Reading clearBusy.value here subscribes this composition to that state, so changing it
        // recomposes the label.
        Text(
            if (clearBusy.value) "Menghapus…" else "Ya, Kosongkan",
            color = PosColor.Red,
            fontWeight = FontWeight.Bold
        )
    }
}

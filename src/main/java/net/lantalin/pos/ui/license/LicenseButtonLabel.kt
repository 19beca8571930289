/*
 * Bold white label for a release button whose text depends on the busy flag in the LicenseUi
 * state.
 */
package net.lantalin.pos.ui.license

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.LicenseButtonLabel(
    ui: State<LicenseUi>,
) {
    // The text is read again on each recomposition, so it switches as soon as busy changes.
    Text(
        text = if (ui.value.busy) "Memproses…"
        else "Lepaskan Lisensi & Pindahkan",
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

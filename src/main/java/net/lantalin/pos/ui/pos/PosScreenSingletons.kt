/*
 * Keeps fixed composable lambdas for the POS screen in one object, so each is created once and
 * every use gets the same instance.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import net.lantalin.pos.ui.theme.PosColor

object PosScreenSingletons {
    // Isi tombol "Tutup"
    val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text("Tutup", color = PosColor.primary, fontWeight = FontWeight.Bold)
    }
    // Judul dialog pintasan keyboard
    val shortcutDialogTitle: @Composable () -> Unit = {
        Text("Pintasan Keyboard", color = PosColor.ink, fontWeight = FontWeight.Bold)
    }
}

/*
 * The app's Material3 theme: a light colour scheme built from the PosColor palette, wrapped around
 * the whole app by MainActivity.
 */
package net.lantalin.pos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun PosTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = PosColor.Primary,
            primaryContainer = PosColor.PrimarySoft,
            secondary = PosColor.Navy,
            background = PosColor.Bg,
            surface = PosColor.Surface,
            onSurface = PosColor.Ink,
            outline = PosColor.Border,
            error = PosColor.Red,
        ),
        content = content
    )
}

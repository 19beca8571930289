/*
 * Renders the confirmation word passed in as yes in bold red text, for use as the content of a row
 * such as a button body.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import net.lantalin.pos.ui.theme.PosColor

internal class ConfirmYesLabel(private val yes: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(yes, color = PosColor.Red, fontWeight = FontWeight.Bold)
    }
}

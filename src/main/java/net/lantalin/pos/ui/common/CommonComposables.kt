/*
 * Provides a shared cancel-button label, bold in the theme's primary colour, as a RowScope lambda
 * that fits a button's content slot.
 */
package net.lantalin.pos.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import net.lantalin.pos.ui.theme.PosColor

object CommonComposables {
  val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Batal", color = PosColor.primary, fontWeight = FontWeight.Bold)
  }
}

/*
 * Keeps the start button's label content in a singleton object, so every use shares the same
 * composable lambda instance.
 */
package net.lantalin.pos.ui.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsSetupScreen {
  // Content of the setup screen's start button
  internal var startButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Mulai", fontSize = 15.sp, fontWeight = FontWeight.Bold)
  }
}

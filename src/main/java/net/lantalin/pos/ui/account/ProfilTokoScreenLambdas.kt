/*
 * Holds the save-button label for the store profile screen as a single object property, so every
 * use shares one lambda instance.
 */
package net.lantalin.pos.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ProfilTokoScreenLambdas {
    /**
     * The RowScope receiver matches the content slot of Material buttons.
     */
    val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Simpan Profil", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

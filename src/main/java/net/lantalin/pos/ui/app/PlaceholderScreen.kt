/*
 * Stand-in page for a menu item marked Soon: the shared header with the item's title and a short
 * "coming soon" note; back leads wherever the router says.
 */
package net.lantalin.pos.ui.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun PlaceholderScreen(title: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(PosColor.bg)) {
        AppHeader(title, onBack = onBack)
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Segera hadir", color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("Fitur ini sedang disiapkan.", color = PosColor.muted, fontSize = 13.sp)
        }
    }
}

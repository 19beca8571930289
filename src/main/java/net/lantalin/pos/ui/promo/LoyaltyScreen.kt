/*
 * Loyalty settings: point loyalty on or off and how many rupiah of a sale earn one point. The
 * stored settings are loaded once; saving goes through LoyaltySaveLauncher.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun LoyaltyScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val enabled = remember { mutableStateOf(false) }
    val earnPer = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { repo.loyaltyConfig().let { enabled.value = it.enabled; earnPer.value = it.earnPer.toString() } }
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.Bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Loyalty Poin", onBack)
            Column(Modifier.padding(16.dp).fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Aktifkan poin belanja", Modifier.weight(1f), color = PosColor.Ink, fontWeight = FontWeight.Bold)
                    Switch(enabled.value, LoyaltyEnabledSetter(enabled))
                }
                MoneyField("Rp per 1 poin", earnPer.value, LoyaltyEarnPerFilter(earnPer), Modifier.fillMaxWidth())
                Text("Pelanggan mendapat 1 poin untuk setiap kelipatan nominal ini pada total belanja.",
                    fontSize = 11.sp, color = PosColor.Muted)
                Button(LoyaltySaveLauncher(scope, repo, snackbar, earnPer, enabled), Modifier.fillMaxWidth().height(46.dp),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.Primary)) { Text("Simpan") }
            }
        }
    }
}

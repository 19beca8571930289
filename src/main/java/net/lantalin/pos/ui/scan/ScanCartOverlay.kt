/*
 * Continuous camera scanning for the cashier: the overlay starts the portrait capture activity,
 * hands each decoded code to the view model's scanToCart and starts the camera again, until the
 * cashier cancels the capture or taps Selesai. Between captures it shows the running cart summary.
 * The caller asks for the CAMERA permission before showing it.
 */
package net.lantalin.pos.ui.scan

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanContract
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.pos.PosUiState
import net.lantalin.pos.ui.pos.PosViewModel

/** Overlay scan kamera terus-menerus: tiap barcode langsung masuk keranjang. */
@Composable
fun ScanCartOverlay(model: PosViewModel, state: PosUiState, onDismiss: () -> Unit) {
    val options = portraitScanOptions("Scan barcode produk · tekan kembali untuk selesai")
    val relaunch = remember { mutableStateOf({}) }
    val launcher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val code = result.contents
        // Batal (kembali) menutup overlay; hasil scan masuk keranjang lalu kamera dibuka lagi.
        if (code.isNullOrBlank()) onDismiss() else { model.scanToCart(code.trim()); relaunch.value() }
    }
    relaunch.value = { launcher.launch(options) }
    LaunchedEffect(Unit) { launcher.launch(options) }
    Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.background(Color.White, RoundedCornerShape(16.dp)).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Scan Kamera", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("${state.lineCount} baris · ${Fmt.rupiah(state.totals.grandTotal)}", fontSize = 14.sp)
            Button(onClick = { launcher.launch(options) }) { Text("Scan lagi") }
            TextButton(onClick = onDismiss) { Text("Selesai") }
        }
    }
}

/*
 * Shows the license and activation screen: it loads license status for this device, lets the user
 * activate or deactivate a serial, and keeps a WhatsApp help button fixed at the bottom. The UI
 * state comes from LicenseViewModel, and its flags decide which dialogs appear: offerRestore shows
 * the restore offer, needsTransfer shows the transfer prompt, and message shows a snackbar. The
 * device fingerprint is computed once and passed to every model call, so load, restore, release and
 * transfer all identify the same device. A successful restore restarts the whole process through
 * restartApp.
 */
package net.lantalin.pos.ui.license

import android.content.Context
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.license.LicenseManager
import net.lantalin.pos.ui.openSupportWhatsApp
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Layar Lisensi & Aktivasi: status lisensi, aktivasi/deaktivasi serial, dan
 * CTA bantuan WhatsApp yang dipasang di bottomBar.
 */
@Composable
fun LicenseScreen(repo: PosRepository, onBack: () -> Unit) {
    // The factory injects repo, and viewModel() returns the same instance for this owner across
    // recompositions.
    val model: LicenseViewModel = viewModel(factory = LicenseViewModel.Factory(repo))
    // Any change to the model's state flow recomposes the screen, which re-evaluates every dialog
    // condition below.
    val uiState = model.ui.collectAsState()
    val s by uiState
    val ctx = LocalContext.current
    val snack = remember { SnackbarHostState() }
    // Because of remember, the fingerprint is computed once rather than on each recomposition.
    val fingerprint = remember { LicenseManager.fingerprint(ctx) }
    val deviceInfo = remember { "${Build.MANUFACTURER} ${Build.MODEL}".trim() }

    // The typed serial lives here, not in the model, so confirmTransfer sends whatever text is in
    // the field when the user taps the transfer button.
    val serial = remember { mutableStateOf("") }
    val showRelease = remember { mutableStateOf(false) }

    // Keyed on Unit, so load runs only once when the screen first composes.
    LaunchedEffect(Unit) { model.load(fingerprint) }
    // Keyed on the message text, so a new message restarts the effect and cancels the snackbar
    // that is showing.
    LaunchedEffect(s.message) {
        // showSnackbar suspends until the snackbar is dismissed; only then is the message
        // consumed, which keeps the same text from appearing twice.
        s.message?.let { snack.showSnackbar(it); model.consumeMessage() }
    }

    // Dialog tawaran pulihkan data dari perangkat lama.
    if (s.hasBackup) {
        // Dismissing the dialog and the "Nanti" button both only hide the offer.
        AlertDialog(
            onDismissRequest = DismissRestoreAction(model),
            // A successful restore restarts the app (RestoreMigrationAction → restartApp).
            confirmButton = { TextButton(onClick = RestoreMigrationAction(model, ctx, fingerprint)) { Text("Pulihkan Data") } },
            dismissButton = { TextButton(onClick = DismissRestoreAction(model)) { Text("Nanti") } },
            title = { Text("Pulihkan Data?") },
            text = { Text("Data dari perangkat lama tersedia. Pulihkan ke HP ini? Data di HP ini akan diganti dan aplikasi akan restart.") },
        )
    }

    // Dialog konfirmasi deaktivasi.
    if (showRelease.value) {
        // The confirm button clears showRelease before releasing, so the dialog closes while the
        // request runs; the outcome arrives as a snackbar message.
        AlertDialog(
            onDismissRequest = HideReleaseAction(showRelease),
            confirmButton = {
                TextButton(onClick = ReleaseLicenseAction(model, ctx, fingerprint, showRelease)) { Text("Deaktivasi") }
            },
            dismissButton = { TextButton(onClick = HideReleaseAction(showRelease)) { Text("Batal") } },
            title = { Text("Deaktivasi versi Full?") },
            text = { Text("Aplikasi ini akan kembali ke Versi Gratis. Anda bisa mengaktifkan ulang kapan saja dgn serial yang sama.") },
        )
    }

    // Dialog pindah serial yang sedang aktif di perangkat lain.
    s.oldDevice?.let { info ->
        AlertDialog(
            onDismissRequest = DismissTransferAction(model),
            confirmButton = {
                TextButton(onClick = ConfirmTransferAction(model, fingerprint, deviceInfo, serial)) { Text("Pindahkan ke sini") }
            },
            dismissButton = { TextButton(onClick = DismissTransferAction(model)) { Text("Batal") } },
            title = { Text("Serial sudah aktif di perangkat lain") },
            text = { Text("Serial ini sedang aktif di \"$info\". Jika dilanjutkan, perangkat lama akan turun ke Versi Gratis dan perangkat ini menjadi perangkat aktif.") },
        )
    }

    // The help bar sits in bottomBar, outside the LazyColumn, so it stays visible while the list
    // scrolls.
    Scaffold(
        containerColor = PosColor.bg,
        snackbarHost = { SnackbarHost(snack) },
        bottomBar = { WhatsAppHelpBar(ctx) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Lisensi & Aktivasi", onBack = onBack)

            // LicenseLazyContent writes this composable's serial and showRelease states.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                content = LicenseLazyContent(uiState, serial, model, fingerprint, deviceInfo, showRelease),
            )
        }
    }
}

/** Bar bawah yang sticky — CTA bantuan WhatsApp selalu kelihatan tanpa scroll. */
@Composable
private fun WhatsAppHelpBar(ctx: Context) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
    ) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(PosColor.border))
        // The navigation-bar inset padding keeps the button above the system navigation bar.
        Column(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Text(
                "Belum punya serial atau butuh bantuan?",
                color = PosColor.muted,
                fontSize = 11.sp,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            Button(
                onClick = { openSupportWhatsApp(ctx) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = WhatsAppGreen),
            ) {
                // The content description is null because the button text next to the icon already
                // describes the action.
                Icon(Icons.Default.Chat, null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(8.dp))
                Text("Konsultasi / Beli Full", fontWeight = FontWeight.Bold)
            }
        }
    }
}

private val WhatsAppGreen = Color(0xFF25D366)

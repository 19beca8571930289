/*
 * Backup and restore of the whole database: export to a file the user creates, restore from a file
 * the user opens (after a confirmation; the app restarts on success).
 */
package net.lantalin.pos.ui.account

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun BackupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Passed as a state object to runBackupExport, RestoreConfirmClick and BackupItems, so they
    // can change it and the processing row below follows it.
    val busy = remember { mutableStateOf(false) }
    // Holds the Uri picked for restore while it awaits confirmation; null means no dialog is
    // shown.
    val pendingRestore = remember { mutableStateOf<Uri?>(null) }
    // A null uri means the user cancelled creating the file, so nothing runs. Otherwise the export
    // runs in the screen's coroutine scope, which is cancelled when the screen leaves composition.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) scope.launch { runBackupExport(snackbar, busy, context, uri) }
    }
    // Every result is stored, including null from a cancelled picker; only a non-null Uri opens
    // the dialog.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> pendingRestore.value = uri }

    // Both handlers receive the pendingRestore state. The confirm handler also gets the Uri
    // captured here, together with the scope, snackbar and busy flag.
    pendingRestore.value?.let { uri ->
        ConfirmDialog(
            title = "Pulihkan Backup",
            message = "Semua data saat ini akan diganti dengan isi berkas backup, lalu aplikasi dimulai ulang. Lanjutkan?",
            confirmText = "Pulihkan",
            onDismiss = ClearPendingRestore(pendingRestore),
            onConfirm = RestoreConfirmClick(scope, pendingRestore, context, snackbar, busy, uri),
        )
    }

    Box(Modifier.fillMaxSize().background(PosColor.bg)) {
        Column(Modifier.fillMaxSize()) {
            AppHeader("Backup & Restore", onBack)
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // BackupItems returns a function that is applied to this list scope to add the
                // list items.
                BackupItems(busy, exportLauncher, importLauncher)(this)
                // The processing row is added only while busy is true.
                if (busy.value) item(content = BackupScreenLambdas.processingText)
            }
        }
        // Declared after the Column so it draws on top of it, at the bottom.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/*
 * Runs the product import screen: it writes an Excel template to a location the user picks, reads
 * a picked spreadsheet into rows, sends those rows to the repository import and then lists the
 * outcome. The import helper passes the parsed rows to the repository and copies each done/total
 * progress report into two Compose states. The template helpers turn every outcome, including
 * failures, into one message that is shown in a snackbar. Two shared flags guard the work: busy
 * disables both action cards and the import button, and importing blocks back navigation and
 * chooses the progress card.
 */
package net.lantalin.pos.ui.product

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.theme.PosColor

/**
 * Reads parsedRows.value once, when the call starts.
 */
private suspend fun runImportBlock(
    repo: PosRepository,
    parsedRows: MutableState<List<ExcelProducts.Row>>,
    importDone: MutableState<Int>,
    importTotal: MutableState<Int>,
): PosRepository.ImportResult = repo.importProductsFromExcel(parsedRows.value) { done: Int, total: Int ->
    importDone.value = done
    importTotal.value = total
}

private suspend fun templateMessage(repo: PosRepository, context: Context, target: Uri): String = try {
    val teams = repo.teams()
    // A null stream is turned into an exception so that the catch below reports it; use closes the
    // stream even if buildTemplate throws.
    context.contentResolver.openOutputStream(target)?.use { out: OutputStream ->
        ExcelProducts.buildTemplate(out, teams)
    } ?: error("Tidak bisa membuka tujuan")
    "Template tersimpan"
} catch (e: Exception) {
    e.message ?: "Gagal membuat template"
}

private suspend fun saveTemplateAndReport(
    snackbar: SnackbarHostState,
    repo: PosRepository,
    context: Context,
    target: Uri,
) {
    // The file work runs on the IO dispatcher, and only the resulting string comes back to the
    // caller's context.
    snackbar.showSnackbar(withContext(Dispatchers.IO) { templateMessage(repo, context, target) })
}

/**
 * Runs the import for ImportProductRunAction. busy stays true until the import ends, so a second
 * import cannot start meanwhile.
 */
internal fun runImport(
    scope: CoroutineScope,
    rows: MutableState<List<ExcelProducts.Row>>,
    busy: MutableState<Boolean>,
    snackbar: SnackbarHostState,
    importing: MutableState<Boolean>,
    progressDone: MutableState<Int>,
    progressTotal: MutableState<Int>,
    repo: PosRepository,
    result: MutableState<PosRepository.ImportResult?>,
) {
    scope.launch {
        busy.value = true
        importing.value = true
        progressDone.value = 0
        // A first guess; the repository's first report (0, products) replaces it at once.
        progressTotal.value = rows.value.size
        // Clearing the result first means a failed run leaves no stale result from an earlier
        // import.
        result.value = null
        try {
            result.value = runImportBlock(repo, rows, progressDone, progressTotal)
        } catch (exception: Exception) {
            // showSnackbar suspends until the snackbar is dismissed, so busy stays true and the
            // button stays disabled until then.
            snackbar.showSnackbar("Impor gagal: ${exception.message ?: "tidak diketahui"}")
        } finally {
            importing.value = false
            busy.value = false
        }
    }
}

/**
 * MIME type passed to CreateDocument, so the system file picker offers to save the template as an
 * .xlsx workbook.
 */
private const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

@Composable
fun ImportProductScreen(repo: PosRepository, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }

    // True while a file is being read or an import is running. Both action cards and the import
    // button check it, so two jobs never overlap.
    val busy = remember { mutableStateOf(false) }
    // True only during repository import. It turns on the back-press guard and shows the progress
    // card instead of the file-reading spinner.
    val importing = remember { mutableStateOf(false) }
    val progressTotal = remember { mutableStateOf(0) }
    val progressDone = remember { mutableStateOf(0) }
    // Rows parsed from the last picked file. They are replaced on every successful pick, and the
    // ready card shows only while this list is non-empty.
    val rows = remember { mutableStateOf<List<ExcelProducts.Row>>(emptyList()) }
    // Outcome of the last import. It is reset to null when a new file is picked, so an old result
    // card does not stay beside newly loaded rows.
    val result = remember { mutableStateOf<PosRepository.ImportResult?>(null) }
    val ignoredCols = remember { mutableStateOf<List<String>>(emptyList()) }
    val teams = remember { mutableStateOf<List<TeamEntity>>(emptyList()) }
    // Keyed on Unit, so the customer groups (price columns of the template) load once when the
    // screen enters composition.
    LaunchedEffect(Unit) { teams.value = repo.teams() }

    val templateLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(XLSX_MIME)) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch { saveTemplateAndReport(snack, repo, ctx, uri) }
    }

    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // busy is set before any IO, so the action cards are disabled at once. The finally
            // block resets it on both success and failure.
            busy.value = true
            result.value = null
            try {
                // Opening the stream on IO keeps content-provider access off the main thread. A
                // null stream becomes an exception with a readable message.
                val stream = withContext(Dispatchers.IO) { ctx.contentResolver.openInputStream(uri) ?: error("Tidak bisa membuka file") }
                // parseWithMeta returns a pair: the parsed rows and the names of the price columns
                // it ignored. stream.use closes the input stream once parsing ends or throws.
                val (parsed, ignored) = stream.use { withContext(Dispatchers.IO) { ExcelProducts.parseWithMeta(it) } }
                rows.value = parsed
                ignoredCols.value = ignored
                // An empty parse still replaces rows, so the ready card disappears and only the
                // snackbar explains why.
                if (parsed.isEmpty()) snack.showSnackbar("File tidak memiliki baris data produk.")
            } catch (t: Throwable) { snack.showSnackbar(t.message ?: "Gagal membaca file") } finally { busy.value = false }
        }
    }

    // Block system back while importing; the back press only tells the user to wait.
    BackHandler(enabled = importing.value) { scope.launch(block = ShowImportBusySnackbar(snack)) }

    Scaffold(snackbarHost = { SnackbarHost(snack) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The header's back arrow follows the same rule as the system back handler.
            AppHeader("Impor Produk", onBack = ImportBackClick(scope, onBack, importing, snack))
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item { TemplateColumnsGuide(teams) }
                item { TemplateDownloadItem(busy, templateLauncher) }
                item { PickFileItem(busy, pickLauncher) }
                item {
                    // The branches are ordered because busy is also true during an import.
                    // Checking importing first keeps the import progress card from being replaced
                    // by the file-reading spinner.
                    when {
                        importing.value -> ImportProductProgressItem(progressTotal, progressDone)
                        busy.value -> Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator()
                                Spacer(Modifier.width(12.dp))
                                Text("Membaca file...", color = PosColor.muted, fontSize = 13.sp)
                            }
                        }
                        rows.value.isNotEmpty() -> ImportProductScreenItemContent(
                            rows, teams, ignoredCols, busy, scope, snack, importing, progressDone, progressTotal, repo, result,
                        )
                    }
                }
                // A local copy of the state's value lets Kotlin smart-cast it to non-null inside
                // the item block.
                val r = result.value
                if (r != null) item {
                    Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("Berhasil: ${r.success}", color = PosColor.success, fontWeight = FontWeight.Bold)
                            Text("Gagal: ${r.failed}", color = if (r.failed > 0) PosColor.danger else PosColor.muted, fontWeight = FontWeight.Bold)
                            if (r.errors.isNotEmpty()) {
                                Text("Kegagalan per produk (${r.errors.size}):", color = PosColor.danger, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                // Each error reads "nama produk: pesan" as the importer reports it.
                                r.errors.forEach { Text(it, color = PosColor.danger, fontSize = 12.sp) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun GuideLine(col: String, note: String) {
    // A fixed 130dp column name plus a weighted note keeps every note starting at the same
    // horizontal position.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(col, Modifier.width(130.dp), color = PosColor.ink, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        Text(note, Modifier.weight(1f), color = PosColor.muted, fontSize = 11.sp)
    }
}

@Composable
internal fun ActionCard(icon: ImageVector, title: String, subtitle: String, enabled: Boolean, onClick: () -> Unit) {
    // When disabled, clickable is left out altogether, so taps do nothing and no ripple appears.
    // The white rounded background is applied in both cases.
    val modifier = if (enabled) Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).clickable(onClick = onClick) else Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp))
    // Padding is added after background and clickable, so the white shape and touch area include
    // the 16dp inset.
    Row(modifier = modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description because the title text next to it already names the
        // action.
        Box(Modifier.size(42.dp).background(PosColor.primarySoft, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) { Icon(icon, contentDescription = null, tint = PosColor.primary) }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = PosColor.muted, fontSize = 11.sp)
        }
    }
}

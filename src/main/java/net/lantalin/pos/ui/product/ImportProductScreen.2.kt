/*
 * Runs the product import screen: it writes an Excel template to a location the user picks, reads
 * a picked spreadsheet into rows, sends those rows to the repository import and then lists the
 * outcome for each row. The two document launchers start coroutines on the remembered scope. These
 * coroutines move stream and repository work to the IO dispatcher and write the results back into
 * remembered Compose state. Two shared flags guard the work: busy disables both action cards and
 * the import button, and importing blocks back navigation and chooses the progress card. An import
 * needs picked, non-empty rows first, and a finished import clears them.
 */
package net.lantalin.pos.ui.product

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.theme.PosColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * MIME type passed to CreateDocument, so the system file picker offers to save the template as an
 * .xlsx workbook.
 */
private const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ImportProductScreen(repo: PosRepository, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }

    // True while a file is being read or an import is running. Both action cards and runImport
    // check it, so two jobs never overlap.
    var busy by remember { mutableStateOf(false) }
    // True only during repository import. It turns on the back-press guard and shows the progress
    // card instead of the file-reading spinner.
    var importing by remember { mutableStateOf(false) }
    var progressTotal by remember { mutableStateOf(0) }
    var progressDone by remember { mutableStateOf(0) }
    // Rows parsed from the last picked file. They are replaced on every successful pick and
    // emptied after an import finishes, and the ready card shows only while this list is
    // non-empty.
    var rows by remember { mutableStateOf<List<ExcelProducts.Row>>(emptyList()) }
    // Outcome of the last import. It is reset to null when a new file is picked, so an old result
    // card does not stay beside newly loaded rows.
    var result by remember { mutableStateOf<PosRepository.ImportResult?>(null) }
    var fileName by remember { mutableStateOf<String?>(null) }
    var ignoredCols by remember { mutableStateOf<List<String>>(emptyList()) }
    var teams by remember { mutableStateOf<List<TeamEntity>>(emptyList()) }
    // Keyed on Unit, so categories load once when the screen enters composition and feed the
    // copyable ID list in the format card.
    LaunchedEffect(Unit) { teams = repo.teams() }

    val templateLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(XLSX_MIME)) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // If no output stream can be opened, the elvis throws, and the catch turns that
        // exception's message into a snackbar instead of crashing.
        scope.launch {
            try {
                val data = repo.currentOwnerData()
                // This local shadows the state list and fetches categories again, so the template
                // uses the repository's current categories even if the screen's copy is stale.
                val teams = repo.teams()
                withContext(Dispatchers.IO) {
                    // use closes the output stream after buildTemplate writes to it, even when
                    // writing throws.
                    ctx.contentResolver.openOutputStream(uri)?.use { ExcelProducts.buildTemplate(data, teams, it) }
                        ?: error("Tidak bisa membuat file pada lokasi yang dipilih")
                }
                snack.showSnackbar("Template berhasil disimpan.")
            } catch (t: Throwable) { snack.showSnackbar(t.message ?: "Gagal membuat template") }
        }
    }

    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // busy is set before any IO, so the action cards are disabled at once. The finally
            // block resets it on both success and failure.
            busy = true
            result = null
            try {
                // Opening the stream on IO keeps content-provider access off the main thread. A
                // null stream becomes an exception with a readable message.
                val stream = withContext(Dispatchers.IO) { ctx.contentResolver.openInputStream(uri) ?: error("Tidak bisa membuka file") }
                // parseWithMeta returns a pair: the parsed rows and the names of the extra columns
                // it ignored. stream.use closes the input stream once parsing ends or throws.
                val (parsed, ignored) = stream.use { withContext(Dispatchers.IO) { ExcelProducts.parseWithMeta(it) } }
                rows = parsed
                ignoredCols = ignored
                // Shows the last path segment, with anything up to the final slash removed, and
                // falls back to "file.xlsx" when the Uri has no path segments.
                fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "file.xlsx"
                // An empty parse still replaces rows, so the ready card disappears and only the
                // snackbar explains why.
                if (parsed.isEmpty()) snack.showSnackbar("File tidak memiliki baris data produk.")
            } catch (t: Throwable) { snack.showSnackbar(t.message ?: "Gagal membaca file") } finally { busy = false }
        }
    }

    // Block system back while importing.
    BackHandler(enabled = importing) {
        // Only tells the user to wait. The back press is consumed, so the screen stays open until
        // importing is false.
        scope.launch { snack.showSnackbar("Import masih berjalan, tunggu hingga selesai.") }
    }

    fun runImport() {
        // Without rows there is nothing to send, and while busy another read or import is already
        // running.
        if (rows.isEmpty() || busy) return
        scope.launch {
            busy = true
            importing = true
            progressDone = 0
            // Total mengikuti jumlah kelompok nama produk.
            val groups = LinkedHashMap<String, MutableList<ExcelProducts.Row>>()
            // Names are trimmed and lowercased before grouping, so "Kopi" and " kopi " share one
            // key. LinkedHashMap keeps the order in which each name first appears. The button
            // checks for duplicate names before calling here, so in that path there is one group
            // per row.
            for (r in rows) groups.getOrPut(r.name.trim().lowercase()) { mutableListOf() }.add(r)
            // Set before the repository call so the progress bar has a denominator from the start.
            // onProgress then overwrites both numbers with the repository's own counts.
            progressTotal = groups.size
            val res = try { withContext(Dispatchers.IO) {
                repo.importProducts(
                    rows,
                    onProgress = { done, total ->
                        progressDone = done
                        progressTotal = total
                    }
                )
            } } catch (t: Throwable) {
                importing = false
                busy = false
                snack.showSnackbar(t.message ?: "Gagal mengimpor produk")
                return@launch
            }
            // Flags are cleared before result is set, so the when block stops showing progress in
            // the same recomposition that adds the result card.
            importing = false
            busy = false
            result = res
            // Emptying rows removes the ready card. To import again, the file has to be picked
            // again.
            rows = emptyList()
            // Example: 12 successes and 2 failures give "12 produk diimpor, 2 gagal". With no
            // failures, the second part is left out.
            snack.showSnackbar("${res.success} produk diimpor" + if (res.failed > 0) ", ${res.failed} gagal" else "")
        }
    }

    Scaffold(snackbarHost = { SnackbarHost(snack) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The header's back arrow follows the same rule as the system back handler: while
            // importing it only shows a snackbar.
            AppHeader("Impor Produk", onBack = {
                if (importing) scope.launch { snack.showSnackbar("Import masih berjalan, tunggu hingga selesai.") }
                else onBack()
            })
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Read here in composable scope because the onLongClick lambda below
                            // is not composable and cannot read LocalContext itself.
                            val context = LocalContext.current
                            Text("Format Excel", color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            GuideLine("Name / nama", "wajib, 1-150 karakter.")
                            GuideLine("Harga Jual", "angka desimal >= 0. Contoh: 15000.")
                            GuideLine("Harga Modal", "opsional, default 0.")
                            GuideLine("Stok I", "opsional, integer, default 0.")
                            GuideLine("Kategori", "opsional teks, atau ID kategori.")
                            GuideLine("Barcode", "opsional, maksimal 50 karakter.")
                            GuideLine("Minimum Stok I", "opsional, ambang notifikasi stok menipis (integer >= 0, default 0).")

                            Text("ID kategori (salin/copy ID-nya ke kolom Kategori):", color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            // A dash stands in for the list when no categories have loaded or none
                            // exist.
                            if (teams.isEmpty()) Text("-", color = PosColor.muted, fontSize = 11.sp)
                            else teams.forEach { t ->
                                Text("${t.id} — ${t.name}", color = PosColor.muted, fontSize = 11.sp,
                                    modifier = Modifier.combinedClickable(
                                        onClick = { scope.launch { snack.showSnackbar("Tahan lama untuk menyalin") } },
                                        onLongClick = {
                                            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            cm.setPrimaryClip(ClipData.newPlainText("team_id", t.id))
                                            scope.launch { snack.showSnackbar("ID '${t.name}' disalin") }
                                        }
                                    ))
                            }
                            Text("Baris header tidak diimpor. Kolom ID bersifat read-only saat ekspor dan diabaikan saat impor.", color = PosColor.danger, fontSize = 11.sp)
                            Spacer(Modifier.height(2.dp))
                            Text("Catatan: jika Barcode sudah dipakai produk lain, produk itu diperbarui (update). Jika Kategori (ID) tidak ditemukan, produk dibuat tanpa kategori.", color = PosColor.muted, fontSize = 11.sp)
                        }
                    }
                }
                item {
                    ActionCard(icon = Icons.Default.FileDownload, title = "Unduh Template Excel", subtitle = "Gunakan header yang cocok untuk impor", enabled = !busy) {
                        // The timestamp uses the pattern yyyyMMdd_HHmmss, so each template
                        // suggested within a given second gets a different file name.
                        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("id")).format(Date())
                        templateLauncher.launch("template_produk_$ts.xlsx")
                    }
                }
                item {
                    ActionCard(icon = Icons.Default.Inventory2, title = "Pilih Excel Produk", subtitle = "Format .xlsx saja", enabled = !busy) {
                        // The picker accepts any MIME type. ExcelProducts.parseWithMeta decides
                        // whether the chosen file can be read.
                        pickLauncher.launch(arrayOf("*/*"))
                    }
                }
                item {
                    // The branches are ordered because busy is also true during an import.
                    // Checking importing first keeps the import progress card from being replaced
                    // by the file-reading spinner.
                    when {
                        importing -> Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("Mengimpor...", color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                // Guards division by zero. For example, 3 done of 8 gives 0.375,
                                // and a total of 0 gives 0 instead of NaN.
                                val fraction = if (progressTotal > 0) progressDone / progressTotal.toFloat() else 0f
                                LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
                                Text("$progressDone / $progressTotal produk", color = PosColor.muted, fontSize = 12.sp)
                            }
                        }
                        busy -> Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator()
                                Spacer(Modifier.width(12.dp))
                                Text("Membaca file...", color = PosColor.muted, fontSize = 13.sp)
                            }
                        }
                        rows.isNotEmpty() -> Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                Text("${rows.size} produk siap diimpor", color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                if (ignoredCols.isNotEmpty()) {
                                    Text("Kolom opsional berlebih diabaikan: ${ignoredCols.joinToString(", ")}", color = PosColor.muted, fontSize = 11.sp)
                                }
                                Button(
                                    onClick = {
                                        val seen = rows.map { it.name.trim().lowercase() }.toSet().size
                                        if (seen < rows.size) {
                                            scope.launch { snack.showSnackbar("File berisi nama produk duplikat. Hapus/ganti nama sebelum impor.") }
                                            return@Button
                                        }
                                        runImport()
                                    },
                                    enabled = !busy && !importing,
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(PosColor.primary)
                                ) { Text("Mulai Impor Produk") }
                            }
                        }
                    }
                }
                // A local copy of the delegated state lets Kotlin smart-cast it to non-null inside
                // the item block.
                val r = result
                if (r != null) item {
                    Card(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(Color.White)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("Berhasil: ${r.success}", color = PosColor.success, fontWeight = FontWeight.Bold)
                            Text("Gagal: ${r.failed}", color = if (r.failed > 0) PosColor.danger else PosColor.muted, fontWeight = FontWeight.Bold)
                            // Result keys are expected as name#row, for example "Kopi#7", which
                            // becomes "baris 7: Kopi".
                            fun rowLabel(k: String) = "baris ${k.substringAfter("#")}: ${k.substringBefore("#")}"
                            if (r.invalidRows.isNotEmpty()) {
                                Text("Baris invalid:", color = PosColor.danger, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                r.invalidRows.forEach { (k, m) -> Text("${rowLabel(k)} → $m", color = PosColor.danger, fontSize = 12.sp) }
                            }
                            if (r.categoryMissRows.isNotEmpty()) {
                                Text("Kategori tidak ditemukan (diimpor tanpa kategori):", color = PosColor.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                // For rows whose category was not found, each value is the
                                // category reference from the file, shown next to the row label.
                                r.categoryMissRows.forEach { (k, ref) -> Text("${rowLabel(k)} → menunggu: $ref", color = PosColor.muted, fontSize = 12.sp) }
                            }
                            if (r.errors.isNotEmpty()) {
                                Text("Kegagalan per baris (${r.errors.size}):", color = PosColor.danger, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                // The arrow and message are added only when the failure message is
                                // not blank. Otherwise only the row label is shown.
                                r.errors.forEach { (k, m) -> Text("${rowLabel(k)}${if (m.isNotBlank()) " → $m" else ""}", color = PosColor.danger, fontSize = 12.sp) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun GuideLine(col: String, note: String) {
    // A fixed 130dp column name plus a weighted note keeps every note starting at the same
    // horizontal position.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(col, Modifier.width(130.dp), color = PosColor.ink, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        Text(note, Modifier.weight(1f), color = PosColor.muted, fontSize = 11.sp)
    }
}

@Composable
private fun ActionCard(icon: ImageVector, title: String, subtitle: String, enabled: Boolean, onClick: () -> Unit) {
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

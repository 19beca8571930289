/*
 * Runs the product Excel import and writes a template workbook to a chosen Uri. The import helper
 * passes the parsed rows to the repository and copies each done/total progress report into two
 * Compose states. The template helpers turn every outcome, including failures, into one message
 * that is shown in a snackbar.
 */
package net.lantalin.pos.ui.product

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.data.repo.PosRepository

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

private suspend fun launchTemplate(
    snackbar: SnackbarHostState,
    repo: PosRepository,
    context: Context,
    target: Uri,
) {
    // The file work runs on the IO dispatcher, and only the resulting string comes back to the
    // caller's context.
    snackbar.showSnackbar(withContext(Dispatchers.IO) { templateMessage(repo, context, target) })
}

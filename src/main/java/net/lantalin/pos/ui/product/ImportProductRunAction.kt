/*
 * Packages the import start as a no-argument callback. It captures the screen's scope, rows,
 * flags, snackbar, progress counters, repository and result holder.
 */
package net.lantalin.pos.ui.product

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.data.repo.PosRepository

class ImportProductRunAction(
    private val scope: CoroutineScope,
    private val rows: MutableState<List<ExcelProducts.Row>>,
    private val busy: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val importing: MutableState<Boolean>,
    private val progressDone: MutableState<Int>,
    private val progressTotal: MutableState<Int>,
    private val repo: PosRepository,
    private val result: MutableState<PosRepository.ImportResult?>,
) : () -> Unit {
    override fun invoke() {
        // Every call forwards the same state objects, so whatever runImport writes to them is what
        // the screen reads.
        runImport(
            scope,
            rows,
            busy,
            snackbar,
            importing,
            progressDone,
            progressTotal,
            repo,
            result,
        )
    }
}

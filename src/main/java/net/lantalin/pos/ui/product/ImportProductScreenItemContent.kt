/*
 * Renders, inside a lazy list item, a preview of parsed spreadsheet rows grouped into products,
 * plus a button that runs the import. The caller owns all the MutableState holders. The click
 * handler (ImportProductRunAction → runImport) writes busy, importing, progress and result, while
 * the repository reports progress through a callback. The button label reads that same progress state, so it recomposes as each
 * count arrives.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/** Summary card of the parsed import file with the import button. */
@Composable
internal fun LazyItemScope.ImportProductScreenItemContent(
    rows: MutableState<List<ExcelProducts.Row>>,
    teams: MutableState<List<TeamEntity>>,
    ignoredCols: MutableState<List<String>>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    importing: MutableState<Boolean>,
    progressDone: MutableState<Int>,
    progressTotal: MutableState<Int>,
    repo: PosRepository,
    result: MutableState<PosRepository.ImportResult?>,
) {
    // Rows sharing the same (trimmed, case-insensitive) name form one product.
    val grouped = rows.value.groupBy { it.name.trim().lowercase() }
    // count is the number of distinct names, not rows; rows "Teh"/pcs and " teh "/box give count 1
    // while the row total is 2.
    val count = grouped.size
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("$count produk · ${rows.value.size} baris terbaca", color = PosColor.Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Only the first five groups are previewed; groupBy keeps first-seen order, so these are
        // the first five distinct names in the file.
        grouped.values.take(5).forEach { g ->
            val r = g.first()
            // Units from every row in the group are joined with slashes, e.g. PCS/DUS (blank = PCS),
            // but the name and prices come from the first row only.
            val units = g.joinToString("/", transform = ExcelUnitOrDefault)
            // Group price keys are matched against team ids; a key with no matching team shows "?".
            val gp = r.groupPrices.entries.joinToString("", transform = ImportProductTeamSummary(teams))
            Text("• ${r.name} · $units · ${Fmt.rupiah(r.price)}$gp", color = PosColor.MutedInk, fontSize = 11.sp, maxLines = 1)
        }
        // The remainder is counted in products, so with 8 groups this reports 3 more.
        if (count > 5) Text("…dan ${count - 5} produk lainnya", color = PosColor.Muted, fontSize = 11.sp)
        if (ignoredCols.value.isNotEmpty()) {
            Text(
                "Kolom diabaikan (kelompok tidak ditemukan): ${ignoredCols.value.joinToString(", ")}. Buat kelompoknya dulu atau unduh ulang template.",
                color = PosColor.Amber, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        // While busy, a fixed colour replaces Primary and clicks are disabled, so a second import
        // cannot start until finally resets busy.
        Box(
            Modifier.fillMaxWidth().height(46.dp).background(if (busy.value) Color(0xFFB6C2BE) else PosColor.Primary, RoundedCornerShape(12.dp))
                .clickable(
                    enabled = !busy.value,
                    onClick = ImportProductRunAction(scope, rows, busy, snackbar, importing, progressDone, progressTotal, repo, result),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Shows done/total while importing, otherwise the product count.
            Text(
                if (importing.value) "Mengimpor… ${progressDone.value}/${progressTotal.value}" else "Impor $count Produk",
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/*
 * Renders two cards, sales per category and best-selling products, each with a title, a spacer and
 * either a bar list or an empty-state hint. Both lists are State, so reading .value recomposes a
 * card when its data changes. An empty list shows the hint instead of the bars, so the bar
 * composables only ever get non-empty lists.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import net.lantalin.pos.data.db.CategorySalesRow
import net.lantalin.pos.data.db.TopProductRow
import net.lantalin.pos.ui.theme.PosColor

@Composable
internal fun SalesBreakdown(
    cats: State<List<CategorySalesRow>>,
    top: State<List<TopProductRow>>,
) {
    CardBox {
        CardTitle("Penjualan per Kategori", Icons.Filled.LocalOffer, PosColor.primary)
        Spacer(Modifier.height(12.dp))
        if (cats.value.isEmpty()) EmptyHint("Belum ada penjualan pada periode ini")
        else CategoryBars(cats.value)
    }
    // Both CardBoxes are emitted inside the same lazy item, separated by the same 12 dp gap used
    // within each card.
    Spacer(Modifier.height(12.dp))
    CardBox {
        CardTitle("Produk Terlaris", Icons.Filled.Whatshot, Color(0xFFD97706))
        Spacer(Modifier.height(12.dp))
        // Each list is checked for emptiness on its own, so one card can show bars while the other
        // shows its hint.
        if (top.value.isEmpty()) EmptyHint("Belum ada produk terjual")
        else TopProductBars(top.value)
    }
}

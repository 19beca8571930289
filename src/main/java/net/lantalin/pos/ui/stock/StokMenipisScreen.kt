/*
 * Shows the list of products whose stock is running low, fed by two repository flows: the
 * low-stock products and all stock units. Units are grouped by product id so each product card
 * gets only its own units. The screen shows a message when no product is low and a count plus a
 * scrolling list of cards otherwise.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Sub-page stok menipis. Sumber data = repo.lowStockFlow().
 */
@Composable
fun StokMenipisScreen(repo: PosRepository, onBack: () -> Unit) {
    // Remember keeps one flow instance across recompositions so collection is not restarted; until
    // the first emission rows is empty, so the all-clear message appears at first.
    val rows by remember { repo.lowStockFlow() }.collectAsState(initial = emptyList())
    val units by remember { repo.stockUnitsFlow() }.collectAsState(initial = emptyList())
    // Regrouping runs only when units changes; units for products A, A and B give A with two rows
    // and B with one.
    val unitsByProduct: Map<String, List<net.lantalin.pos.data.db.StockUnitRow>> = remember(units) { units.groupBy { it.productId } }

    Scaffold(containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Stok Produk Menipis", onBack = onBack)
            if (rows.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(top = 48.dp), contentAlignment = Alignment.TopCenter) {
                    Text("Semua stok aman \uD83D\uDC4D", color = PosColor.muted, fontSize = 13.sp)
                }
            } else {
                Text("${rows.size} produk perlu direstok", modifier = Modifier.padding(start = 16.dp, top = 12.dp), color = PosColor.muted, fontSize = 11.sp)
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Ids must be unique, since Compose rejects duplicate item keys; a product
                    // with no units gets an empty list through orEmpty.
                    items(rows, key = { it.id }) { p ->
                        ProductStockCard(p, unitsByProduct[p.id].orEmpty())
                    }
                }
            }
        }
    }
}

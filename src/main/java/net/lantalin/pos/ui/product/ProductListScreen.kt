/*
 * Renders the product list screen. It pages products from ProductViewModel into a lazy list,
 * filters them with a search field and deletes them after confirmation. The screen reads the view
 * model's products, units, hasMore and message flows as Compose state and sends user actions back
 * through search, loadMore, deleteProduct and consumeMessage. Each row is drawn by
 * ProductRowCard, which gets click and delete callbacks from the screen, so all navigation and the
 * delete dialog stay at screen level.
 */
package net.lantalin.pos.ui.product

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.db.ProductListRow
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.common.stokLabel
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun ProductListScreen(repo: PosRepository, onBack: () -> Unit, onAdd: () -> Unit, onEdit: (String) -> Unit) {
    // viewModel() returns the instance already stored for this owner, so the factory and repo are
    // only used when the view model is first created.
    val vm: ProductViewModel = viewModel(factory = ProductViewModel.Factory(repo))
    val products by vm.products.collectAsState()
    val unitsMap by vm.unitsByProduct.collectAsState()
    val hasMore by vm.hasMore.collectAsState()
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The query is kept locally as well as in the view model, because the empty-list text below
    // needs it to tell "no products yet" from "no match".
    var query by remember { mutableStateOf("") }
    // konfirmasi hapus di level layar (satu dialog, bukan per baris)
    var toDelete by remember { mutableStateOf<ProductListRow?>(null) }

    // Reset pencarian tiap layar dibuka.
    LaunchedEffect(Unit) { vm.resetSearch() }

    // The effect is keyed on the message value. consumeMessage runs only after showSnackbar
    // returns, so the message stays set while the snackbar is visible. A different message
    // arriving meanwhile cancels this run and starts a new one.
    LaunchedEffect(message) {
        val m = message
        if (m != null) {
            snackbar.showSnackbar(m)
            vm.consumeMessage()
        }
    }

    val listState = rememberLazyListState()
    // Muat halaman berikut saat scroll mendekati akhir daftar (infinite scroll).
    val nearEnd by remember {
        // derivedStateOf recomputes on every layout change but only notifies readers when the
        // boolean flips. With 20 items and last visible index 16, 16 >= 20 - 4 is true. With
        // nothing laid out, -1 >= 0 - 4 is also true.
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            last >= info.totalItemsCount - 4
        }
    }
    // The effect restarts only when nearEnd or hasMore changes value, so each change calls
    // loadMore at most once.
    LaunchedEffect(nearEnd, hasMore) { if (nearEnd && hasMore) vm.loadMore() }

    // A single dialog is shared by all rows. Confirming deletes by id and clears toDelete, which
    // removes the dialog on the next recomposition.
    toDelete?.let { p ->
        ConfirmDialog(
            title = "Hapus produk?",
            message = "${p.name} akan dihapus.",
            onConfirm = { vm.deleteProduct(p.id); toDelete = null },
            onDismiss = { toDelete = null },
        )
    }

    // The content is padded with the Scaffold's insets so it does not sit under the snackbar host
    // area.
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The white "+" box in the header action slot calls onAdd.
            AppHeader(title = "Daftar Produk", onBack = onBack, action = {
                Box(
                    Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(Color.White).clickable(onClick = onAdd),
                    contentAlignment = Alignment.Center,
                ) { Text("+", fontSize = 20.sp, color = PosColor.primary, fontWeight = FontWeight.Bold) }
            })
            // Every keystroke updates both the local text and the view model's query, so filtering
            // follows each character typed.
            OutlinedTextField(
                value = query, onValueChange = { query = it; vm.search(it) },
                placeholder = { Text("Cari nama, SKU, barcode...", color = PosColor.muted, fontSize = 13.sp) },
                leadingIcon = {}, singleLine = true, shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            // The list is replaced with a centred message when the current page is empty.
            if (products.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(if (query.isBlank()) "Belum ada produk" else "Produk tidak ditemukan", color = PosColor.muted, fontSize = 13.sp)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Each row's lambdas capture its own p, so editing sends that row's id and
                    // deleting stores that row in toDelete.
                    items(products) { p ->
                        ProductRowCard(p, stokLabel(p.baseQty, p.baseUnit, unitsMap[p.id].orEmpty()), { onEdit(p.id) }, { toDelete = p })
                    }
                }
            }
        }
    }
}

// Kartu satu produk: thumbnail foto (atau inisial nama), info stok, harga, dan tombol hapus.
@Composable
private fun ProductRowCard(row: ProductListRow, stok: String, onClick: () -> Unit, onDelete: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The decode is remembered per image path, so it reruns only when the path changes. A null
        // path, a null decode result or any thrown exception all give null, which falls back to
        // initials.
        val thumb = remember(row.image) { row.image?.let { runCatching { BitmapFactory.decodeFile(it)?.asImageBitmap() }.getOrNull() } }
        Box(Modifier.size(42.dp).clip(RoundedCornerShape(12.dp)).background(PosColor.primarySoft), contentAlignment = Alignment.Center) {
            if (thumb != null) {
                Image(bitmap = thumb, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // take(2) accepts shorter names, so "A" shows as "A".
                Text(row.name.take(2).uppercase(), color = PosColor.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.width(12.dp))
        // The weight lets the text column take the leftover width, which keeps the price column on
        // the right at its natural size.
        Column(Modifier.weight(1f)) {
            Text(row.name, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${row.category}  ·  ${if (row.trackStock) "stok $stok" else "tanpa stok"}  ·  ${row.unitCount} satuan", color = PosColor.muted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // "Stok menipis" = baseQty sama dengan/di bawah minStock (kalau minStock > 0).
            // "Stok habis" = baseQty <= 0. Hanya kalau trackStock nyala.
            if (row.trackStock && (row.baseQty <= 0 || (row.minStock > 0 && row.baseQty <= row.minStock))) {
                Spacer(Modifier.height(3.dp))
                Box(Modifier.background(Color(0xFFFEE2E2), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                    // The empty check is tested first, so "Stok habis" wins over "Stok menipis".
                    // With minStock 5: baseQty 3 shows "Stok menipis" and baseQty 0 shows "Stok
                    // habis". With minStock 0 and baseQty 2, no badge appears.
                    Text(if (row.baseQty <= 0) "Stok habis" else "Stok menipis", color = PosColor.red, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // If min and max are both 5000, one value is formatted with Fmt.rupiah. Otherwise the
            // minimum uses Fmt.rupiah and the maximum uses Fmt.ribuan, joined by a dash.
            Text(
                // Satu harga kalau min == max, selain itu rentang min – max.
                if (row.minPrice == row.maxPrice) Fmt.rupiah(row.minPrice)
                else "${Fmt.rupiah(row.minPrice)} – ${Fmt.ribuan(row.maxPrice)}",
                color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // The delete box has its own clickable, which takes taps inside it, so tapping it
            // opens the confirm dialog instead of the row's edit action.
            Box(Modifier.size(30.dp).background(Color(0xFFFEE2E2), RoundedCornerShape(9.dp)).clickable(onClick = onDelete), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Delete, "Hapus", Modifier.size(15.dp), tint = PosColor.red)
            }
        }
    }
}

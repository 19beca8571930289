/*
 * Product lists of the cashier screen: one result row (ProductResultRow), the catalog list with
 * infinite scroll (CatalogList), the full-width product search sheet (also used by the purchase
 * screen, which passes onInfo) and the unit picker. The search and unit sheets keep only the typed
 * text and the keyboard selection: ↑/↓ move it, ←/→ change the qty of the selected row and Enter
 * picks it.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/** Satu baris produk: nama, satuan, harga bersih, stok; disorot bila terpilih; slot kanan opsional. */
@Composable
fun ProductResultRow(
    row: ProductRow,
    stokText: String,
    onClick: () -> Unit,
    selected: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The selected flag only changes the background colour; clicks go to onClick either way.
    Row(
        Modifier.fillMaxWidth().background(if (selected) PosColor.primarySoft else Color.White)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text column takes the spare width, so the price and the trailing slot stay
        // at the right edge.
        Column(Modifier.weight(1f)) {
            Text(row.fullName, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Blank parts are dropped before joining, so a missing unit or empty stock text leaves
            // no stray separator. For example, unit "PCS" and stock "" give "PCS", and when both
            // are blank the line is hidden.
            val info = listOf(row.unit, stokText).filter { it.isNotBlank() }.joinToString(" · ")
            if (info.isNotEmpty()) Text(info, color = PosColor.mutedInk, fontSize = 11.sp)
        }
        // The shown price is price minus diskon, clamped at zero. For example, price 5000 with
        // diskon 1500 shows 3500, while diskon 6000 shows 0.
        Text(
            Fmt.rupiah((row.price - row.diskon).coerceAtLeast(0L)),
            Modifier.padding(horizontal = 10.dp),
            color = PosColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        )
        // The optional trailing slot is drawn last, after the price; null draws nothing.
        trailing?.invoke()
    }
}

/** Daftar katalog dengan ± per produk; [onNearEnd] dipanggil saat gulir mendekati akhir. */
@Composable
fun CatalogList(
    products: List<ProductRow>,
    stokOf: (ProductRow) -> String,
    qtyOf: (ProductRow) -> Double,
    onAdd: (ProductRow) -> Unit,
    onRemove: (ProductRow) -> Unit,
    onNearEnd: () -> Unit = CatalogListNoOp,
    modifier: Modifier = Modifier,
) {
    // The LazyColumn and the near-end effect share one list state, so the effect reads the same
    // scroll position that is drawn.
    val listState = rememberLazyListState()
    // rememberUpdatedState lets the long-running effect call the newest onNearEnd without
    // restarting when the caller passes a new lambda.
    val nearEnd = rememberUpdatedState(onNearEnd)
    // Lima baris sebelum akhir daftar → minta halaman berikutnya.
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the boolean changes, so onNearEnd fires once each time the
        // list enters the zone. For example, with 40 items it turns true when the last visible
        // index reaches 35. Loading more raises totalItemsCount, flips the value back to false and
        // rearms it. An empty list, or one whose last visible index is already within five of the
        // end, is true at once.
        snapshotFlow { listState.layoutInfo.let { (it.visibleItemsInfo.lastOrNull()?.index ?: 0) >= it.totalItemsCount - 5 } }
            .collect { if (it) nearEnd.value() }
    }
    LazyColumn(modifier.fillMaxSize().background(Color.White), state = listState) {
        items(
            count = products.size,
            key = ItemKeyAt(ProductRowSku, products),
            contentType = ItemContentTypeAt(NullItemLambda, products),
        ) { i -> CatalogListItemContent(products, stokOf, onAdd, qtyOf, onRemove)(this, i) }
    }
}

/** ↑/↓ memindah pilihan (lalu gulir ke sana), Enter menjalankan [onEnter]; lainnya diteruskan. */
internal fun listNavKey(ev: KeyEvent, size: Int, selected: androidx.compose.runtime.MutableState<Int>, scroll: () -> Unit, onEnter: () -> Unit): Boolean {
    // Only KeyDown events are handled. Key-up and other event types return false, so they pass on
    // to the focused element.
    if (ev.type != KeyEventType.KeyDown) return false
    when (ev.key) {
        // Down stops at the last index and leaves the selection untouched when the list is empty.
        // For example, size 3 with selection 2 stays at 2. scroll runs in both cases.
        Key.DirectionDown -> { if (size > 0) selected.value = (selected.value + 1).coerceAtMost(size - 1); scroll() }
        // Up stops at 0 and does not check size, so on an empty list the selection stays at 0.
        Key.DirectionUp -> { selected.value = (selected.value - 1).coerceAtLeast(0); scroll() }
        // Both Enter and numpad Enter call onEnter. Every handled key returns true, so the focused
        // field does not also act on it.
        Key.Enter, Key.NumPadEnter -> onEnter()
        else -> return false
    }
    return true
}

/**
 * Sheet pencarian produk: kolom cari (fokus otomatis), hasil dengan ± per baris, ringkasan
 * keranjang di kaki. Enter menambah baris terpilih lalu menutup; tanpa hasil, teks diserahkan ke
 * [onSubmit].
 */
@Composable
fun ProductSearchSheet(
    keyword: String,
    results: List<ProductRow>,
    searching: Boolean,
    onKeyword: (String) -> Unit,
    onSelect: (ProductRow) -> Unit,
    onQuickAdd: (ProductRow) -> Unit,
    qtyOf: (ProductRow) -> Double,
    onScan: () -> Unit,
    onClose: () -> Unit,
    onSubmit: (String) -> Unit,
    lineCount: Int,
    itemCount: Int,
    grandTotal: Long,
    stokOf: (ProductRow) -> String = ProductSearchSheetStock,
    onDec: (ProductRow) -> Unit = {},
    onInfo: ((ProductRow) -> Unit)? = null,
) {
    // The typed text is kept here and seeded once from keyword. Because remember has no key, later
    // changes to keyword from the caller do not replace it.
    val query = remember { mutableStateOf(keyword) }
    val selectedIndex = remember { mutableStateOf(0) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val focus = remember { FocusRequester() }
    // Focus is requested once, when the sheet first composes. runCatching drops any exception from
    // requestFocus instead of letting it escape the effect.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // Each new results list resets the selection to the first row. This stops the index from
    // pointing past a shorter list from an earlier search.
    LaunchedEffect(results) { selectedIndex.value = 0 }
    // Enter and the IME search action share this block. A selected row goes to onSelect. With no
    // row, non-blank text is trimmed and goes to onSubmit, so "  899 " becomes "899". Blank text
    // does nothing.
    val submit = {
        val row = results.getOrNull(selectedIndex.value)
        if (row != null) onSelect(row) else if (query.value.isNotBlank()) onSubmit(query.value.trim())
    }
    Column(Modifier.fillMaxWidth()) {
        SheetTitle("Cari Produk", onClose)
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it; onKeyword(it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).focusRequester(focus)
                .onPreviewKeyEvent { ev ->
                    val row = results.getOrNull(selectedIndex.value)
                    when {
                        // With a row selected, Right calls onQuickAdd and Left calls onDec, and
                        // both keys are consumed so the caret does not move. With no row, they
                        // fall through to listNavKey, which ignores them, so the caret moves as
                        // usual.
                        ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionRight && row != null -> { onQuickAdd(row); true }
                        ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionLeft && row != null -> { onDec(row); true }
                        else -> listNavKey(ev, results.size, selectedIndex, { scope.launch { ProductSearchNavScroll(listState, selectedIndex) } }, submit)
                    }
                },
            placeholder = { Text("Nama / SKU / barcode") },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            trailingIcon = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (searching) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    if (query.value.isNotEmpty()) {
                        IconButton(onClick = ProductSearchClearQuery(onKeyword, query)) { Icon(Icons.Filled.Close, "Hapus") }
                    }
                    IconButton(onClick = onScan) { Icon(Icons.Filled.QrCodeScanner, "Scan kamera", tint = PosColor.primary) }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { submit() }),
        )
        // The minimum height keeps the list area from collapsing while results are empty. The
        // 460dp maximum caps it, and the list scrolls beyond that.
        LazyColumn(Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 460.dp), state = listState) {
            items(
                count = results.size,
                key = ItemsIndexedKey(ProductSearchSheetSku, results),
                contentType = ItemsIndexedContentType(results),
            ) { i -> ItemsIndexedItem(results, stokOf, onQuickAdd, selectedIndex, onInfo, qtyOf, onDec)(this, i) }
        }
        // The not-found text appears only after searching has finished with no results for
        // non-blank text. This keeps it from flashing while a query is still running.
        if (results.isEmpty() && query.value.isNotBlank() && !searching) {
            Text("Produk tidak ditemukan", Modifier.padding(16.dp), color = PosColor.muted, fontSize = 13.sp)
        }
        Row(Modifier.fillMaxWidth().background(PosColor.bg).padding(12.dp)) {
            // The footer shows the line count, item count and total exactly as the caller passes
            // them; this sheet computes none of them.
            Text("$lineCount baris · $itemCount item", Modifier.weight(1f), color = PosColor.mutedInk, fontSize = 12.sp)
            Text(Fmt.rupiah(grandTotal), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Pilih satuan untuk baris keranjang: isi, harga dan stok tiap satuan produk. */
@Composable
fun UnitSheet(
    options: List<ProductRow>,
    onPick: (ProductRow) -> Unit,
    onClose: () -> Unit,
    stokText: (ProductRow) -> String = UnitStokText,
) {
    // The selection starts at the first option. Unlike in the search sheet, it is not reset when
    // options change.
    val selectedIndex = remember { mutableStateOf(0) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // focusRequester comes before focusable, so the requester attaches to this column's focus
    // node, which then receives arrow and Enter keys without a text field. The scroll helper is
    // chosen by which arrow was pressed, and both animate to the selected index. Enter picks the
    // selected option, and getOrNull makes it a no-op on an empty list.
    Column(
        Modifier.fillMaxWidth().focusRequester(focus).focusable().onPreviewKeyEvent { ev ->
            listNavKey(
                ev, options.size, selectedIndex,
                { scope.launch { if (ev.key == Key.DirectionUp) unitSheetScrollAfterUp(listState, selectedIndex) else unitSheetScrollAfterDown(listState, selectedIndex) } },
            ) { options.getOrNull(selectedIndex.value)?.let(onPick) }
        },
    ) {
        SheetTitle("Pilih Satuan", onClose)
        // An empty options list shows a note instead of rows. Arrow keys then change nothing, and
        // Enter picks nothing.
        if (options.isEmpty()) Text("Produk ini hanya punya satu satuan", Modifier.padding(16.dp), color = PosColor.muted, fontSize = 13.sp)
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp), state = listState) {
            items(
                count = options.size,
                key = UnitItemKey(UnitSkuKey, options),
                contentType = UnitItemContentType(options),
            ) { i -> UnitItemContent(i, options, stokText, onPick, selectedIndex) }
        }
    }
}

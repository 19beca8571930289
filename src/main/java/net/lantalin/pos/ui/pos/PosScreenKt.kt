/*
 * Builds the cashier screen as a view over one state flow from the view model. Every render reads
 * a single snapshot, and taps, hardware keys, scans and sheet dismissals go back as view-model
 * calls. Effects keyed on the login values push the cashier name, owner flag and id into the view
 * model, and reset the session when a different cashier replaces a known one. While composed, the
 * screen installs key and scan handlers on the hosting activity and removes them on disposal. Only
 * the selected cart row, two dialog flags, the camera overlay flag and the last auto-printed order
 * id are held locally.
 */
package net.lantalin.pos.ui.pos

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.MainActivity
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.common.stokLabel
import net.lantalin.pos.ui.pos.components.AddCustomerSheet
import net.lantalin.pos.ui.pos.components.BottomActionBar
import net.lantalin.pos.ui.pos.components.CartSheet
import net.lantalin.pos.ui.pos.components.CatalogCartBar
import net.lantalin.pos.ui.pos.components.CheckoutSheet
import net.lantalin.pos.ui.pos.components.CustomerBar
import net.lantalin.pos.ui.pos.components.CustomerSheet
import net.lantalin.pos.ui.pos.components.DraftSheet
import net.lantalin.pos.ui.pos.components.GuestNameSheet
import net.lantalin.pos.ui.pos.components.PosTopBar
import net.lantalin.pos.ui.pos.components.PriceSheet
import net.lantalin.pos.ui.pos.components.ProductSearchSheet
import net.lantalin.pos.ui.pos.components.QtySheet
import net.lantalin.pos.ui.pos.components.ReceiptSheet
import net.lantalin.pos.ui.pos.components.SearchPill
import net.lantalin.pos.ui.pos.components.TableInputSheet
import net.lantalin.pos.ui.pos.components.TebusOffer
import net.lantalin.pos.ui.pos.components.UnitSheet
import net.lantalin.pos.ui.pos.components.VariantSheet
import net.lantalin.pos.ui.theme.PosColor

/**
 * Layar Kasir. Semua data dari [PosViewModel]; pintasan keyboard dari MainActivity
 * diteruskan ke ViewModel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosScreen(
    vm: PosViewModel,
    userName: String = "",
    userId: String = "",
    isOwner: Boolean = false,
    onExit: (() -> Unit)? = null,
) {
    // collectAsState recomposes on every emission, and all code below reads this one snapshot, so
    // a single render never mixes fields from two different emissions.
    val state by vm.state.collectAsState()
    // Remembered so queued messages survive recomposition; both the message effect and the
    // camera-permission denial show their text through this host.
    val snackbar = remember { SnackbarHostState() }
    // One sheet state is shared by the tool sheets and the receipt sheet; skipPartiallyExpanded
    // makes them open at full height instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The context is used for the camera-permission check, printing and sharing, and is cast to
    // MainActivity for the keyboard hooks.
    val context = LocalContext.current

    // Nama kasir yang login & hak owner diteruskan ke ViewModel.
    LaunchedEffect(userName) { vm.setKasirName(userName) }

    // Keyed on the flag, so it is re-sent only when it changes; the cart sheet later reads
    // vm.isOwner() to decide whether to offer the price editor.
    LaunchedEffect(isOwner) { vm.setOwner(isOwner) }

    // Kasir yang masuk berubah → reset sesi agar keranjang kasir lama tak terbawa.
    LaunchedEffect(userId) {
        // Resets only when an earlier id was recorded and differs: on first login kasirId is empty
        // and the cart is kept, id "A" then "B" resets, and "A" then "A" does nothing. The check
        // must run before setKasirId, or it would always compare against the new id.
        if (vm.kasirId.isNotEmpty() && vm.kasirId != userId) vm.resetSession()
        vm.setKasirId(userId)
    }

    // A Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refreshPrefs() }

    // ── Pintasan keyboard → ViewModel ───────────────────────────────────────────
    val activity = context as? MainActivity
    // The handlers read this through the delegate at key-press time, so they always see the
    // current row rather than the value from when they were registered.
    var cartSel by remember { mutableStateOf(-1) } // baris aktif di keranjang (-1 = tak ada)
    var showHelp by remember { mutableStateOf(false) } // dialog daftar pintasan keyboard
    var confirmClear by remember { mutableStateOf(false) } // konfirmasi reset keranjang (kasir, cegah klik tak sengaja)
    // The handlers registered below capture this delegate, so they see the newest lines even
    // though their effect is keyed only on the activity and never reruns for cart changes.
    val linesRef by rememberUpdatedState(state.lines) // snapshot terkini untuk handler keyboard

    // Fokus ke baris keranjang yang barusan diubah → panah + Enter + isi jumlah
    // langsung bekerja tanpa klik ulang: cari barisnya lalu set cartSel ke indeksnya.
    LaunchedEffect(state.focusSku, state.lines) {
        // With no pending focus request there is nothing to select.
        val sku = state.focusSku ?: return@LaunchedEffect
        // indexOfLast picks the newest line when a sku appears more than once; for example, with
        // lines [X, Y, X] and a focus on X, it selects index 2.
        val i = state.lines.indexOfLast { it.sku == sku }
        // The request is cleared only once its line is found; if the line list has not caught up
        // yet, the effect reruns when state.lines changes, because lines is one of its keys.
        if (i >= 0) { cartSel = i; vm.clearFocusSku() }
    }

    // Daftarkan handler saat layar aktif; bersihkan saat keluar.
    DisposableEffect(activity) {
        // With the as? cast, every registration is a no-op under any host other than MainActivity,
        // and the screen still works by touch.
        activity?.setScanHandler { code -> vm.onScanned(code) }
        activity?.setOpenSearchHandler { vm.openSearch() }
        activity?.setCommandKeyHandler { k ->
            vm.onCommandKey(k, linesRef, false, { showHelp = it }, { cartSel = it }, { confirmClear = it })
        }
        // Esc also gets a callback that hides the help dialog.
        activity?.setEscHandler { vm.onEsc { showHelp = false } }
        // Quantity entry and cart navigation both receive the latest lines and the currently
        // selected row at each key press.
        activity?.setQtyEntryHandler { k -> vm.onQtyEntry(k, linesRef, cartSel) }
        activity?.setCartKeyHandler { k -> vm.onCartKey(k, linesRef, cartSel) }
        // Every handler is set back to null, so the activity stops calling into this view model
        // once the screen leaves composition.
        onDispose {
            activity?.setScanHandler(null)
            activity?.setOpenSearchHandler(null)
            activity?.setCommandKeyHandler(null)
            activity?.setEscHandler(null)
            activity?.setQtyEntryHandler(null)
            activity?.setCartKeyHandler(null)
        }
    }
    // Scan fisik global aktif hanya di layar dasar Kasir (tak ada sheet/struk).
    LaunchedEffect(state.sheet, state.receipt) {
        // Capture is on only when no sheet and no receipt are shown; keying on both flips it as
        // soon as either opens or closes.
        activity?.setScanCaptureEnabled(state.sheet == PosSheet.NONE && state.receipt == null)
    }

    // Stays false until the camera permission is confirmed by onScan or by the launcher result.
    var showScan by remember { mutableStateOf(false) } // overlay scan kamera terus-menerus
    // Buka overlay scan: cek izin kamera dulu. Izin sudah ada → langsung buka;
    // belum ada → minta via launcher, baru buka kalau diberikan.
    val scope = rememberCoroutineScope()
    // The launcher has to be registered during composition. Its result arrives later, outside
    // composition, so the denial snackbar is launched in a coroutine because showSnackbar
    // suspends.
    val cameraPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showScan = true else scope.launch { snackbar.showSnackbar("Izin kamera ditolak") }
    }
    // One entry point is shared by the search pill, the catalog and grid bodies, and the search
    // sheet; it asks for permission only when it is missing.
    val onScan: () -> Unit = {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (granted) showScan = true else cameraPermLauncher.launch(Manifest.permission.CAMERA)
    }

    // Keyed on the message text. If a new message arrives while one is showing, the effect
    // restarts, cancels the old snackbar and skips that message's consume call.
    LaunchedEffect(state.message) {
        state.message?.let {
            // showSnackbar suspends until the snackbar is dismissed, so consumeMessage runs
            // afterwards and the same text is not shown again on recomposition.
            snackbar.showSnackbar(it)
            vm.consumeMessage()
        }
    }

    val config = LocalConfiguration.current
    // A width of 800dp counts as wide and 600dp does not; this picks the grid body and decides
    // which bottom bar appears.
    val isWide = config.screenWidthDp >= 720

    // Label stok ringkas untuk sebuah baris katalog.
    val stokOf: (ProductRow) -> String = { p ->
        if (p.unit.isBlank()) ""
        else "stok ${stokLabel(p.baseStock, p.baseUnit, state.unitsByProduct[p.productId].orEmpty())}"
    }
    // Qty produk ini saat ini di keranjang (0 kalau belum) — untuk chip katalog.
    val qtyOf: (ProductRow) -> Double = { p ->
        state.lines.firstOrNull { it.sku == p.sku }?.qty ?: 0.0
    }

    // The Box stacks the scaffold with the overlays declared after it: sheets, dialogs and the
    // camera overlay.
    Box(modifier = Modifier.fillMaxSize()) {
        // Isi utama layar di dalam Scaffold.
        Scaffold(
            containerColor = PosColor.Bg,
            snackbarHost = { SnackbarHost(snackbar) },
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .windowInsetsPadding(WindowInsets.statusBars),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PosTopBar(
                    "Toko Contoh",
                    pendingOutbox = state.pendingOutbox,
                    todayTotal = state.todayTotal,
                    onExit = onExit,
                )
                // Besides the customer's debt, balance and points, the bar receives the current
                // grand total.
                CustomerBar(
                    customerName = state.customerName,
                    teamName = state.teamName,
                    grandTotal = state.totals.grandTotal,
                    existingDebt = state.existingDebt,
                    saldo = state.customerSaldo,
                    poin = state.customerPoints,
                    onPick = { vm.openCustomerSheet() },
                    onClear = { vm.clearCustomer() },
                )
                // Mode grid & katalog tidak memakai search pill.
                if (!state.isGrid && !state.isCatalog) {
                    // Only the plain list layout shows the pill; catalog and grid each get their
                    // own scan entry through onScan.
                    SearchPill(lineCount = state.lineCount, onClick = { vm.openSearch() }, onScan = onScan)
                }
                // weight(1f) gives the body all the height left between the top bars and the
                // bottom bar.
                Box(modifier = Modifier.weight(1f)) {
                    // Order matters: catalog is tested first, so when both isCatalog and isGrid
                    // are true the catalog body wins.
                    when {
                        state.isCatalog -> CatalogBody(vm, state, stokOf, qtyOf, onScan)
                        // The grid body also depends on width: 720dp or more gets the wide grid,
                        // anything narrower falls to the compact grid on the next line.
                        state.isGrid && isWide -> GridWideBody(vm, state, onScan)
                        state.isGrid -> GridCompactBody(vm, state, onScan)
                        else -> ListBody(vm, state, cartSel)
                    }
                }
                // Grid sempit atau katalog: bar keranjang ringkas; selain itu bar aksi bawah umum.
                Box(modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars)) {
                    // Same test as the body choice. Catalog or narrow grid gets the compact cart
                    // bar; wide grid and list get the full action bar with drafts and reset.
                    if (state.isCatalog || (state.isGrid && !isWide)) {
                        CatalogCartBar(
                            lineCount = state.lineCount,
                            grandTotal = state.totals.grandTotal,
                            onOpen = { vm.openCart() },
                            onCheckout = { vm.openCheckout() },
                        )
                    } else {
                        // Reset here calls clearCart directly, while the keyboard path goes
                        // through the confirmClear dialog first.
                        BottomActionBar(
                            grandTotal = state.totals.grandTotal,
                            draftCount = state.drafts.size,
                            hasLines = state.lines.isNotEmpty(),
                            onCheckout = { vm.openCheckout() },
                            onOpenDraft = { vm.openDrafts() },
                            onReset = { vm.clearCart() },
                        )
                    }
                }
            }
        }

        // ── Bottom sheets ───────────────────────────────────────────────────────────
        if (state.sheet != PosSheet.NONE) {
            // Sheet lebar tanpa batas lebar; sisanya dibatasi lebar standar.
            val wide = state.sheet in listOf(
                PosSheet.SEARCH, PosSheet.CART, PosSheet.CHECKOUT, PosSheet.DRAFT,
                PosSheet.CUSTOMER,
            )
            // The sheet exists only while state.sheet is not NONE; dismissing it just asks the
            // view model to close, and the next state emission removes it.
            ModalBottomSheet(
                onDismissRequest = { vm.closeSheet() },
                sheetState = sheetState,
                sheetMaxWidth = if (wide) Dp.Unspecified else BottomSheetDefaults.SheetMaxWidth,
                containerColor = Color.White,
            ) {
                val requester = remember { FocusRequester() }
                // Keyed on the sheet value, so focus is requested again when the view model swaps
                // one sheet for another while the modal stays open, for example cart to quantity.
                LaunchedEffect(state.sheet) { requester.requestFocus() }
                // The focusable column receives keys through onPreviewKeyEvent before its children
                // do; the Boolean that onSheetKey returns decides whether the event is consumed.
                Column(
                    modifier = Modifier
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .imePadding()
                        .focusRequester(requester)
                        .focusable()
                        .onPreviewKeyEvent { vm.onSheetKey(it) },
                ) {
                    when (state.sheet) {
                        // Reuses qtyOf and stokOf, so search results show the same cart quantity
                        // and stock labels as the catalog.
                        PosSheet.SEARCH -> ProductSearchSheet(
                            keyword = state.keyword,
                            results = state.results,
                            searching = state.searching,
                            onKeyword = { vm.setKeyword(it) },
                            onSelect = { vm.selectProduct(it) },
                            onQuickAdd = { vm.quickAdd(it) },
                            qtyOf = qtyOf,
                            onScan = onScan,
                            onClose = { vm.closeSheet() },
                            onSubmit = { vm.submitKeyword(it) },
                            lineCount = state.lineCount,
                            itemCount = state.itemCount,
                            grandTotal = state.totals.grandTotal,
                            stokOf = stokOf,
                        )
                        // A customer is marked selected by comparing its id with state.customerId.
                        PosSheet.CUSTOMER -> CustomerSheet(
                            keyword = state.customerKeyword,
                            customers = state.customers,
                            isSelected = { c -> c.id == state.customerId },
                            onKeyword = { vm.setCustomerKeyword(it) },
                            onPick = { vm.pickCustomer(it) },
                            onAdd = { vm.openAddCustomer() },
                            onClose = { vm.closeSheet() },
                        )
                        // Teams are reduced to id–name pairs, and the current team is preselected.
                        PosSheet.ADD_CUSTOMER -> AddCustomerSheet(
                            teams = state.teams.map { Pair(it.id, it.name) },
                            initialTeamId = state.teamId,
                            onSave = { n, h, t, a -> vm.saveCustomer(n, h, t, a) },
                            onClose = { vm.closeSheet() },
                        )
                        // onPrice is passed as null for non-owners, checked with vm.isOwner() at
                        // composition time, so the cart sheet gets no price callback for them.
                        PosSheet.CART -> CartSheet(
                            lines = state.lines,
                            lineCount = state.lineCount,
                            grandTotal = state.totals.grandTotal,
                            onQty = { m, d -> vm.setLineQty(m, d) },
                            onRemove = { vm.removeLine(it) },
                            onQtyInput = { m -> vm.openQtyInput(m) },
                            onPrice = if (vm.isOwner()) { { m -> vm.openPrice(m) } } else null,
                            onUnit = { vm.openUnit(it) },
                            onCheckout = { vm.openCheckout() },
                            onDraft = { vm.saveDraft() },
                            onReset = { vm.clearCart() },
                            onClose = { vm.closeSheet() },
                        )
                        // Draft printing needs the Android context, passed in alongside the draft.
                        PosSheet.DRAFT -> DraftSheet(
                            drafts = state.drafts,
                            hasCart = state.lines.isNotEmpty(),
                            onSave = { vm.saveDraft() },
                            onResume = { vm.resumeDraft(it) },
                            onPrint = { vm.printDraft(context, it) },
                            onDelete = { vm.deleteDraft(it) },
                            onClose = { vm.closeSheet() },
                        )
                        // Positional arguments: options, pick callback, close callback, stock
                        // label function.
                        PosSheet.UNIT -> UnitSheet(state.unitOptions, { vm.pickUnit(it) }, { vm.closeSheet() }, stokOf)
                        // Falls back to a fixed title when there is no variant target.
                        PosSheet.VARIANT -> VariantSheet(
                            baseName = state.variantTarget?.fullName ?: "Pilih varian",
                            options = state.variantOptions,
                            onPick = { vm.pickVariant(it) },
                            onClose = { vm.closeSheet() },
                        )
                        // The quantity target goes to the sheet unchanged; confirming hands the
                        // entered value back to the view model.
                        PosSheet.QTY -> QtySheet(
                            target = state.qtyTarget,
                            onConfirm = { vm.confirmQty(it) },
                            onClose = { vm.closeSheet() },
                        )
                        // Same pattern as the quantity sheet, using the price target.
                        PosSheet.PRICE -> PriceSheet(
                            target = state.priceTarget,
                            onConfirm = { vm.confirmPrice(it) },
                            onClose = { vm.closeSheet() },
                        )
                        PosSheet.TABLE -> TableInputSheet(
                            tableId = state.tableId,
                            onConfirm = { vm.setTableId(it) },
                            onClose = { vm.closeSheet() },
                            onClear = { vm.clearTable() },
                        )
                        PosSheet.GUEST -> GuestNameSheet(
                            guestName = state.guestName,
                            onConfirm = { vm.setGuestName(it) },
                            onClose = { vm.closeSheet() },
                            onClear = { vm.clearGuest() },
                        )
                        // Payment methods, vouchers and tebus offers are turned into plain pairs
                        // or TebusOffer values. A voucher label is its code, a middle dot and its
                        // amount formatted by Fmt.ribuan, and hasCustomer is true whenever a
                        // customer id is set.
                        PosSheet.CHECKOUT -> CheckoutSheet(
                            lines = state.lines,
                            totals = state.totals,
                            customerName = state.customerName,
                            hasCustomer = state.customerId != null,
                            existingDebt = state.existingDebt,
                            customerSaldo = state.customerSaldo,
                            customerPoints = state.customerPoints,
                            nonCashMethods = state.nonCashMethods.map { Pair(it.id, it.name) },
                            vouchers = state.vouchers.map { Pair(it.id, "${it.code} · ${Fmt.ribuan(it.amount)}") },
                            voucherLabel = state.voucherLabel,
                            onVoucher = { vm.setVoucher(it) },
                            onVoucherClear = { vm.clearVoucher() },
                            tebusOffers = state.eligibleTebus.map { TebusOffer(it.id, it.tebusName, it.tebusUnit, it.tebusPrice) },
                            onPay = { vm.pay(it) },
                            onTebus = { vm.setTebus(it) },
                            onClose = { vm.closeSheet() },
                        )
                        // Keeps the when covering every PosSheet value; the surrounding check
                        // means this branch is not reached.
                        PosSheet.NONE -> {}
                    }
                }
            }
        }

        // Cetak struk otomatis sekali per pesanan; id dicatat sebelum cetak agar aman
        // terhadap recomposition.
        var autoPrintedId by remember { mutableStateOf<String?>(null) }
        // Keyed on the receipt's order id, so the effect runs once each time a different order's
        // receipt appears.
        LaunchedEffect(state.receipt?.order?.id) {
            val id = state.receipt?.order?.id ?: return@LaunchedEffect
            // The remembered id blocks a second print when the effect relaunches with the same id;
            // order "X" prints once, and a later order "Y" prints again.
            if (autoPrintedId == id) return@LaunchedEffect
            // The id is stored before printReceipt is called, so it is already recorded if
            // printing fails or throws.
            autoPrintedId = id
            vm.printReceipt(context)
        }
        // The receipt sheet shows whenever state.receipt is set and closes through dismissReceipt,
        // separately from the tool sheets.
        state.receipt?.let { data ->
            ModalBottomSheet(
                onDismissRequest = { vm.dismissReceipt() },
                sheetState = sheetState,
                containerColor = Color.White,
            ) {
                val requester = remember { FocusRequester() }
                // Focus is taken once when the receipt appears, so onReceiptKey receives hardware
                // keys without a tap.
                LaunchedEffect(Unit) { requester.requestFocus() }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .focusRequester(requester)
                        .focusable()
                        .onPreviewKeyEvent { vm.onReceiptKey(it) }
                        .windowInsetsPadding(WindowInsets.navigationBars),
                ) {
                    // With no store loaded, the text fields fall back to empty strings and the
                    // footer code to "qr".
                    ReceiptSheet(
                        order = data.order,
                        items = data.items,
                        payments = data.payments,
                        storeName = state.store?.name.orEmpty(),
                        storeAddress = state.store?.address.orEmpty(),
                        storePhone = state.store?.phone.orEmpty(),
                        storeFooter = state.store?.footer.orEmpty(),
                        storeFooterCode = state.store?.footerCode ?: "qr",
                        customerPhone = data.customerPhone,
                        onPrint = { vm.printReceipt(context) },
                        onShare = { vm.shareReceipt(context, it) },
                        onClose = { vm.dismissReceipt() },
                    )
                }
            }
        }

        // ── Overlay keyboard: dialog pintasan (?) & konfirmasi reset keranjang ──────
        if (showHelp) ShortcutHelpDialog { showHelp = false }
        if (confirmClear) {
            // After a confirmed reset, the selection goes back to -1 because the old row indices
            // no longer point at any line.
            ConfirmDialog(
                title = "Reset keranjang?",
                message = "Semua item di keranjang akan dikosongkan.",
                confirmText = "Reset",
                onDismiss = { confirmClear = false },
                onConfirm = {
                    vm.clearCart()
                    cartSel = -1
                    confirmClear = false
                },
            )
        }
        // Overlay scan kamera terus-menerus (dibuka dari tombol kamera).
        if (showScan) {
            // Gets the view model and current state directly; closing it only clears the local
            // showScan flag.
            net.lantalin.pos.ui.scan.ScanCartOverlay(model = vm, state = state, onDismiss = { showScan = false })
        }
    }
}

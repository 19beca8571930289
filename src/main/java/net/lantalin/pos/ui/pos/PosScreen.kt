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
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.MainActivity
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.common.stokLabel
import net.lantalin.pos.ui.pos.components.AddCustomerSheet
import net.lantalin.pos.ui.pos.components.BottomActionBar
import net.lantalin.pos.ui.pos.components.CartHeader
import net.lantalin.pos.ui.pos.components.CartList
import net.lantalin.pos.ui.pos.components.CartSheet
import net.lantalin.pos.ui.pos.components.CatalogCartBar
import net.lantalin.pos.ui.pos.components.CatalogList
import net.lantalin.pos.ui.pos.components.CategoryChips
import net.lantalin.pos.ui.pos.components.CheckoutSheet
import net.lantalin.pos.ui.pos.components.CustomerBar
import net.lantalin.pos.ui.pos.components.CustomerSheet
import net.lantalin.pos.ui.pos.components.DraftSheet
import net.lantalin.pos.ui.pos.components.GuestNameSheet
import net.lantalin.pos.ui.pos.components.InlineSearchBar
import net.lantalin.pos.ui.pos.components.OrderTypeBar
import net.lantalin.pos.ui.pos.components.PosTopBar
import net.lantalin.pos.ui.pos.components.PriceSheet
import net.lantalin.pos.ui.pos.components.ProductSearchSheet
import net.lantalin.pos.ui.pos.components.QtySheet
import net.lantalin.pos.ui.pos.components.ReceiptSheet
import net.lantalin.pos.ui.pos.components.RestoMenuGrid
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
    onBackHome: (() -> Unit)? = null,
) {
    // collectAsState recomposes on every emission, and all code below reads this one snapshot, so
    // a single render never mixes fields from two different emissions.
    val stateRef = vm.state.collectAsState()
    val state by stateRef
    // Remembered so queued messages survive recomposition; both the message effect and the
    // camera-permission denial show their text through this host.
    val snackbar = remember { SnackbarHostState() }
    // The tool sheets and the receipt sheet each have their own state (at checkout one closes as
    // the other opens); skipPartiallyExpanded makes them open at full height instead of halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val receiptSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The context is used for the camera-permission check, printing and sharing, and is cast to
    // MainActivity for the keyboard hooks.
    val context = LocalContext.current

    // Nama kasir yang login & hak owner diteruskan ke ViewModel.
    LaunchedEffect(userName) { vm.kasirName = userName }

    // Keyed on the flag, so it is re-sent only when it changes; the cart sheet later reads
    // vm.isOwner to decide whether to offer the price editor.
    LaunchedEffect(isOwner) { vm.isOwner = isOwner }

    // Kasir yang masuk berubah → reset sesi agar keranjang kasir lama tak terbawa.
    LaunchedEffect(userId) {
        // Resets only when an earlier id was recorded and differs: on first login kasirId is empty
        // and the cart is kept, id "A" then "B" resets, and "A" then "A" does nothing. The check
        // must run before kasirId is set, or it would always compare against the new id.
        if (vm.kasirId.isNotEmpty() && vm.kasirId != userId) vm.resetSession()
        vm.kasirId = userId
    }

    // A Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refreshPrefs() }

    // ── Pintasan keyboard → ViewModel ───────────────────────────────────────────
    val activity = context as? MainActivity
    // The handlers read these state holders at key-press time, so they always see the current row
    // rather than the value from when they were registered.
    val cartSel = remember { mutableStateOf(-1) } // baris aktif di keranjang (-1 = tak ada)
    val showHelp = remember { mutableStateOf(false) } // dialog daftar pintasan keyboard
    val confirmClear = remember { mutableStateOf(false) } // konfirmasi reset keranjang (kasir, cegah klik tak sengaja)
    // The handlers registered below hold this state, so they see the newest lines even though
    // their effect is keyed only on the activity and never reruns for cart changes.
    val linesRef = rememberUpdatedState(state.lines) // snapshot terkini untuk handler keyboard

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
        if (i >= 0) { cartSel.value = i; vm.clearFocusSku() }
    }

    // Daftarkan handler saat layar aktif; bersihkan saat keluar.
    DisposableEffect(activity) {
        // With the as? cast, every registration is a no-op under any host other than MainActivity,
        // and the screen still works by touch.
        activity?.scanHandler = ScanCodeToCart(vm)
        activity?.openSearchHandler = OpenSearchSheet(vm)
        activity?.commandKeyHandler = CommandKeyHandler(vm, linesRef, showHelp, cartSel, confirmClear)
        // Esc also hides the help dialog.
        activity?.escHandler = EscapeHandler(vm, showHelp)
        // Quantity entry and cart navigation both receive the latest lines and the currently
        // selected row at each key press.
        activity?.qtyEntryHandler = QtyEntryHandler(linesRef, vm, cartSel)
        activity?.cartKeyHandler = CartKeyHandler(linesRef, vm, cartSel)
        // Every handler is set back to null (and capture off), so the activity stops calling into
        // this view model once the screen leaves composition.
        ActivityHandlerDisposer(activity)
    }
    // Scan fisik global aktif hanya di layar dasar Kasir (tak ada sheet/struk).
    LaunchedEffect(state.sheet, state.receipt) {
        // Capture is on only when no sheet and no receipt are shown; keying on both flips it as
        // soon as either opens or closes.
        activity?.scanCaptureEnabled = state.sheet == PosSheet.NONE && state.receipt == null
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
        if (granted) showScan = true else scope.launch { CameraPermissionSnackbar(snackbar).show() }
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
        state.rawLines.firstOrNull { it.sku == p.sku }?.qty ?: 0.0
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
                    state.store?.name.orEmpty(),
                    pendingOutbox = state.pendingOutbox,
                    todayTotal = state.todayTotal,
                    onExit = onBackHome,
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
                    onPick = OpenCustomerSheet(vm),
                    onClear = { vm.clearCustomer() },
                )
                // Mode grid & katalog tidak memakai search pill.
                if (!state.isGrid && !state.isCatalog) {
                    // Only the plain list layout shows the pill; catalog and grid each get their
                    // own scan entry through onScan.
                    SearchPill(lineCount = state.lineCount, onClick = OpenSearchSheetAlt(vm), onScan = onScan)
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
                        else -> ListBody(vm, state, cartSel.value)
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
                            onOpen = OpenCartSheet(vm),
                            onCheckout = OpenCheckoutSheet(vm),
                        )
                    } else {
                        // Reset here calls clearCart directly, while the keyboard path goes
                        // through the confirmClear dialog first.
                        BottomActionBar(
                            grandTotal = state.totals.grandTotal,
                            draftCount = state.drafts.size,
                            hasLines = state.lines.isNotEmpty(),
                            onCheckout = OpenCheckoutSheetAlt(vm),
                            onOpenDraft = OpenDraftSheet(vm),
                            onReset = ClearCart(vm),
                        )
                    }
                }
            }
        }

        // ── Bottom sheets ───────────────────────────────────────────────────────────
        // The variant picker is a dialog of its own, so it is drawn outside the bottom sheet.
        if (state.sheet == PosSheet.VARIANT) {
            // Falls back to a fixed title when there is no variant target.
            VariantSheet(
                productName = state.variantTarget?.fullName ?: "Pilih varian",
                variants = state.variantOptions,
                onPick = ChooseVariant(vm),
                onDismiss = CloseVariantSheet(vm),
            )
        }
        if (state.sheet != PosSheet.NONE && state.sheet != PosSheet.VARIANT) {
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
                LaunchedEffect(state.sheet) { SheetFocusRequest(requester).request() }
                // The focusable column receives keys through onPreviewKeyEvent before its children
                // do; the Boolean that CtrlWCloseHandler returns decides whether it is consumed.
                Column(
                    modifier = Modifier
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .imePadding()
                        .focusRequester(requester)
                        .focusable()
                        .onPreviewKeyEvent(CtrlWCloseHandler(vm)),
                ) {
                    when (state.sheet) {
                        // Reuses qtyOf and stokOf, so search results show the same cart quantity
                        // and stock labels as the catalog.
                        PosSheet.SEARCH -> ProductSearchSheet(
                            keyword = state.keyword,
                            results = state.results,
                            searching = state.searching,
                            onKeyword = KeywordHandler(vm),
                            onSelect = ChooseFromSearchAction(vm),
                            onQuickAdd = IncRow(vm),
                            qtyOf = qtyOf,
                            onScan = onScan,
                            onClose = CloseSearchSheetAction(vm),
                            // Enter with no result row to add: the text is taken as a barcode.
                            onSubmit = ScanCodeToCart(vm),
                            lineCount = state.lineCount,
                            itemCount = state.itemCount,
                            grandTotal = state.totals.grandTotal,
                            stokOf = stokOf,
                            onDec = DecRow(vm),
                        )
                        // A customer is marked selected by comparing its id with state.customerId.
                        PosSheet.CUSTOMER -> CustomerSheet(
                            keyword = state.customerKeyword,
                            customers = state.customers,
                            isSelected = { c -> c.id == state.customerId },
                            onKeyword = CustomerKeywordForwarder(vm),
                            onPick = SelectCustomerAction(vm),
                            onAdd = OpenAddCustomerSheet(vm),
                            onClose = CloseCustomerSheet(vm),
                            teamNameOf = TeamNameLookup(stateRef),
                        )
                        // Teams are reduced to id–name pairs, and the current team is preselected.
                        PosSheet.ADD_CUSTOMER -> AddCustomerSheet(
                            teams = state.teams.map { Pair(it.id, it.name) },
                            initialTeamId = state.teamId,
                            onSave = AddCustomer(vm),
                            onClose = CloseAddCustomerSheet(vm),
                        )
                        // onPrice is passed as null for non-owners, checked with vm.isOwner at
                        // composition time, so the cart sheet gets no price callback for them.
                        PosSheet.CART -> CartSheet(
                            lines = state.lines,
                            lineCount = state.lineCount,
                            grandTotal = state.totals.grandTotal,
                            onQty = QtyDelta(vm),
                            onRemove = RemoveLine(vm),
                            onQtyInput = OpenQtyEditor(vm),
                            onPrice = if (vm.isOwner) OpenPriceEditor(vm) else null,
                            onUnit = OpenUnitPicker(vm),
                            onCheckout = OpenCheckoutSheetFromCartSheet(vm),
                            onDraft = OpenDraftSheetFromCartSheet(vm),
                            onReset = ClearCartFromCartSheet(vm),
                            onClose = CloseCartSheet(vm),
                        )
                        // Draft printing needs the Android context, passed in alongside the draft.
                        PosSheet.DRAFT -> DraftSheet(
                            drafts = state.drafts,
                            hasCart = state.lines.isNotEmpty(),
                            onSave = SaveDraft(vm),
                            onResume = RestoreDraft(vm),
                            onPrint = PrintDraft(vm, context),
                            onDelete = DeleteDraft(vm),
                            onClose = CloseDraftSheet(vm),
                        )
                        // Positional arguments: options, pick callback, close callback, stock
                        // label function.
                        PosSheet.UNIT -> UnitSheet(state.unitOptions, ChooseUnit(vm), CloseUnitSheet(vm), stokOf)
                        // The quantity target goes to the sheet unchanged; confirming hands the
                        // entered value back to the view model.
                        PosSheet.QTY -> QtySheet(
                            target = state.qtyTarget,
                            onConfirm = ApplyQtyEditor(vm),
                            onClose = CloseQtySheet(vm),
                        )
                        // Same pattern as the quantity sheet, using the price target.
                        PosSheet.PRICE -> PriceSheet(
                            target = state.priceTarget,
                            onConfirm = ApplyPriceEditor(vm),
                            onClose = ClosePriceSheet(vm),
                        )
                        PosSheet.TABLE -> TableInputSheet(
                            tableId = state.tableId,
                            onConfirm = SelectTable(vm),
                            onClose = CloseTableSheet(vm),
                            onClear = ClearTable(vm),
                            tables = state.tables,
                        )
                        PosSheet.GUEST -> GuestNameSheet(
                            guestName = state.guestName,
                            onConfirm = GuestNameSetter(vm),
                            onClose = CloseGuestSheetAction(vm),
                            onClear = ClearGuestNameAction(vm),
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
                            onVoucher = ApplyVoucherAction(vm),
                            onVoucherClear = ClearVoucherAction(vm),
                            tebusOffers = state.eligibleTebus.map { TebusOffer(it.id, it.tebusName, it.tebusUnit, it.tebusPrice) },
                            onPay = CheckoutAction(vm),
                            onTebus = AddTebusAction(vm),
                            onClose = CloseCheckoutSheetAction(vm),
                        )
                        // Keeps the when covering every PosSheet value; the surrounding check
                        // means these branches are not reached.
                        PosSheet.VARIANT, PosSheet.NONE -> {}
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
                sheetState = receiptSheetState,
                containerColor = Color.White,
            ) {
                val requester = remember { FocusRequester() }
                // Focus is taken once when the receipt appears, so Ctrl+W reaches the receipt
                // shortcut handler without a tap.
                LaunchedEffect(Unit) { ReceiptFocusRequest(requester).request() }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .focusRequester(requester)
                        .focusable()
                        .onPreviewKeyEvent(ReceiptShortcutHandler(vm))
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
                        footerCode = state.store?.footerCode ?: "qr",
                        customerPhone = data.customerPhone,
                        onPrint = PrintReceiptAction(vm, context),
                        onShare = ShareReceiptAction(vm, context),
                        onNewSale = DismissReceiptAction(vm),
                    )
                }
            }
        }

        // ── Overlay keyboard: dialog pintasan (?) & konfirmasi reset keranjang ──────
        if (showHelp.value) ShortcutHelpDialog { showHelp.value = false }
        if (confirmClear.value) {
            // After a confirmed reset, the selection goes back to -1 because the old row indices
            // no longer point at any line.
            ConfirmDialog(
                title = "Reset keranjang?",
                message = "Semua item di keranjang akan dikosongkan.",
                confirmText = "Reset",
                onDismiss = { confirmClear.value = false },
                onConfirm = {
                    vm.clearCart()
                    cartSel.value = -1
                    confirmClear.value = false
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

/*
 * Draws the order panel from one PosUiState snapshot and sends every tap back to PosViewModel, so
 * state only flows down and changes only happen through model calls; ListBody takes the selected
 * row from its caller and keeps it in bounds.
 */
// Order list body: optional resto bar, cart header and the cart lines.
@Composable
private fun ListBody(model: PosViewModel, state: PosUiState, selectedIndex: Int = -1) {
    Column(Modifier.fillMaxSize()) {
        // Hidden outside resto mode; hasCustomer is true whenever a customerId is set.
        if (state.isResto) {
            // Table and guest taps only open sheets through openSheet.
            OrderTypeBar(
                orderType = state.orderType,
                tableName = state.tableId,
                guestName = state.guestName,
                hasMember = state.customerId != null,
                onSelectType = model::setOrderType,
                onPickTable = { model.openSheet(PosSheet.TABLE) },
                onPickGuest = { model.openSheet(PosSheet.GUEST) }
            )
        }
        CartHeader(count = state.lineCount)
        // selectedIndex is forced to -1 for an empty cart, otherwise clamped to -1..lastIndex, so
        // 7 with three lines becomes 2.
        CartList(
            lines = state.lines,
            modifier = Modifier.weight(1f).background(Color.White),
            onQty = { line, d -> model.qtyDelta(line, d) },
            onRemove = { model.removeLine(it) },
            onUnit = { model.openUnitPicker(it) },
            // ubah harga baris hanya untuk owner; kasir cukup + qty
            onPrice = if (model.isOwner) { { l -> model.openPriceEditor(l) } } else null,
            onQtyTap = { l -> model.openQtyEditor(l) },
            selectedIndex = if (state.lines.isEmpty()) -1
            else selectedIndex.coerceIn(-1, state.lines.lastIndex)
        )
    }
}

/*
 * Builds the POS catalog screen from one PosUiState snapshot. Which product list appears depends
 * on the keyword: a blank keyword lists the menu for the selected category, and any other keyword
 * lists the search results. Further pages load only when there is no keyword and the "Semua"
 * category is selected.
 */
/**
 * Katalog POS: bar pesanan (hanya mode resto), pencarian, chip kategori,
 * lalu daftar produk. Layar ini HANYA render [PosUiState] dan mendelegasikan
 * intent ke [PosViewModel].
 */
@Composable
private fun CatalogBody(
    model: PosViewModel, state: PosUiState,
    stokOf: (ProductRow) -> String, qtyOf: (ProductRow) -> Double,
    onScan: () -> Unit,
) {
    // Load menu sekali.
    LaunchedEffect(Unit) { model.loadMenu() }
    // The bars keep their natural height, and the list's weight(1f) gives it the rest of the
    // screen height.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        if (state.isResto) {
            // hasMember is true whenever customerId is non-null. Table and guest taps only open a
            // sheet, and any change is made there.
            OrderTypeBar(
                orderType = state.orderType, tableName = state.tableId,
                guestName = state.guestName, hasMember = state.customerId != null,
                onSelectType = { model.setOrderType(it) },
                onPickTable = { model.openSheet(PosSheet.TABLE) },
                onPickGuest = { model.openSheet(PosSheet.GUEST) },
            )
        }
        // model.onKeyword is called with every text change, and state.searching is passed to the
        // bar as given.
        InlineSearchBar(state.keyword, state.searching, model::onKeyword, onScan)
        CategoryChips(state.categories, state.selectedCategory) { model.selectCategory(it) }
        // Whitespace-only text counts as blank, so it still shows the category menu, while any
        // real keyword replaces the category view entirely.
        val showing = if (state.keyword.isBlank()) model.menuForCategory() else state.results
        CatalogList(
            products = showing, stokOf = stokOf, qtyOf = qtyOf,
            onAdd = IncRow(model), onRemove = DecRow(model),
            // Infinite-scroll: ambil halaman berikutnya saat dekat akhir.
            // Berhenti kalau ada kata kunci pencarian ATAU bukan kategori "Semua".
            onNearEnd = {
                if (state.keyword.isBlank() && state.selectedCategory == "Semua") {
                    model.loadMoreMenu()
                }
            },
            modifier = Modifier.weight(1f),
        )
    }
}

/*
 * Builds part of a point-of-sale screen in Jetpack Compose. The compact body stacks an order-type
 * bar (resto only), a search bar, category chips and a two-column menu grid. Every value is read
 * from PosUiState, and every tap or keystroke goes to PosViewModel, so state flows down and events
 * flow up. A tab button draws a label with an underline that marks the active tab.
 */
@Composable
private fun GridCompactBody(model: PosViewModel, state: PosUiState, onScan: () -> Unit) {
    // The grid below has weight(1f), so it takes whatever height is left after the bars above it.
    Column(modifier = Modifier.fillMaxSize()) {
        // A member counts as attached whenever customerId is non-null.
        if (state.isResto) {
            OrderTypeBar(
                orderType = state.orderType,
                tableName = state.tableId,
                guestName = state.guestName,
                hasMember = state.customerId != null,
                onSelectType = { model.setOrderType(it) },
                onPickTable = { model.openSheet(PosSheet.TABLE) },
                onPickGuest = { model.openSheet(PosSheet.GUEST) },
            )
        }
        InlineSearchBar(
            keyword = state.keyword,
            searching = state.searching,
            onKeyword = model::onKeyword,
            onScan = onScan,
        )
        // Each grid quantity comes from the first cart line with the same sku, or 0.0 when the
        // item is not in the cart. Adding passes the whole row, while removing passes only its
        // sku.
        CategoryChips(state.categories, state.selectedCategory, onSelect = { model.selectCategory(it) })
        // While a keyword is typed, search results replace the category menu.
        RestoMenuGrid(
            items = if (state.keyword.isNotBlank()) state.results else model.menuForCategory(),
            qtyOf = { row -> state.rawLines.firstOrNull { it.sku == row.sku }?.qty ?: 0.0 },
            onInc = { model.incRow(it) },
            onDec = { model.decRow(it.sku) },
            modifier = Modifier.weight(1f),
            columns = 2,
        )
    }
}

@Composable
private fun TabButton(label: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = if (active) PosColor.primary else PosColor.mutedInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // The underline box is always drawn at 2 dp and only turns transparent when inactive, so
        // tabs keep the same height in both states.
        Spacer(Modifier.height(6.dp))
        // Underline indicator, visible only for the active tab.
        Box(Modifier.fillMaxWidth().height(2.dp).background(if (active) PosColor.primary else Color.Transparent))
    }
}

/*
 * Lays out the wide point-of-sale body as two panes: a left pane for finding menu items and adding
 * them, and a right pane listing the current order. Every value shown comes from the PosUiState
 * snapshot passed in, and every tap or edit is forwarded to a PosViewModel method. The composable
 * keeps no state of its own, so it redraws only when the caller supplies a new state. Barcode
 * scanning is left to the caller through onScan.
 */
/**
 * Part of the POS screen: the wide-layout body that shows the order-type bar, search,
 * category chips and product grid beside the cart.
 */
@Composable
private fun GridWideBody(model: PosViewModel, state: PosUiState, onScan: () -> Unit) {
    // The table id is passed straight through as the order-type bar's table summary text.
    val tableId = state.tableId
    val isResto = state.isResto
    // The pane weights of 1.7 and 1 split the width so the menu side gets about 63% (1.7 / 2.7)
    // and the order panel about 37%.
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Kiri: tipe order + pencarian + kategori + grid menu.
        Column(
            modifier = Modifier.weight(1.7f).fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The order-type bar appears only in restaurant mode. hasGuest is true whenever
            // customerId is non-null, whatever guestName holds.
            if (isResto) {
                OrderTypeBar(
                    orderType = state.orderType,
                    tableName = tableId,
                    guestName = state.guestName,
                    hasMember = state.customerId != null,
                    onSelectType = { model.setOrderType(it) },
                    onPickTable = { model.openSheet(PosSheet.TABLE) },
                    onPickGuest = { model.openSheet(PosSheet.GUEST) })
            }
            InlineSearchBar(
                keyword = state.keyword,
                searching = state.searching,
                onKeyword = model::onKeyword,
                onScan = onScan
            )
            CategoryChips(
                categories = state.categories,
                selected = state.selectedCategory,
                onSelect = { model.selectCategory(it) })
            // A keyword that is empty or only whitespace shows the selected category's menu. Any
            // other keyword switches the grid to state.results instead.
            val rows = if (state.keyword.isBlank()) model.menuForCategory() else state.results
            // qtyOf scans the cart for the first line with the same sku, so a product shows 0.0
            // until it is in the cart. Note that onAdd passes the whole row while onDec passes
            // only its sku.
            RestoMenuGrid(
                items = rows,
                columns = 4,
                qtyOf = { p ->
                    state.rawLines.firstOrNull { it.sku == p.sku }?.qty ?: 0.0
                },
                onInc = { model.incRow(it) },
                onDec = { model.decRow(it.sku) },
                modifier = Modifier.weight(1f))
        }
        // Kanan: panel pesanan.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes weight(1f), so it fills the free width and pushes the count
                // badge to the right end of the row.
                Text("Pesanan", Modifier.weight(1f), color = PosColor.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Box(
                    Modifier
                        .background(PosColor.PrimarySoft, CircleShape)
                        .padding(horizontal = 10.dp, vertical = 3.dp), contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        "${state.lineCount}",
                        color = PosColor.Primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The header receives the same lineCount that the badge above displays.
            CartHeader(state.lineCount)
            // When the user is not the owner, onEditPrice is null, so CartList receives no
            // price-edit action for any line.
            CartList(
                lines = state.lines,
                modifier = Modifier.weight(1f),
                onQty = { line, delta -> model.qtyDelta(line, delta) },
                onRemove = { model.removeLine(it) },
                onUnit = { model.openUnitPicker(it) },
                onPrice = if (model.isOwner) ({ model.openPriceEditor(it) }) else null,
                onQtyTap = { model.openQtyEditor(it) })
        }
    }
}

/*
 * Renders a modal help dialog with a fixed table of keyboard shortcuts, one row per entry, each
 * showing a key badge and a description. The dialog holds no state of its own. The caller decides
 * when it is shown and learns of closing only through onClose, so it must stop composing the
 * dialog once that callback fires.
 */
// Dialog listing the keyboard shortcuts available on the cashier screen.
@Composable
private fun ShortcutHelpDialog(onClose: () -> Unit) {
    // Pairs of key label and description, shown in list order. The last entry describes keys used
    // inside product search rather than one combination. The list is rebuilt on every
    // recomposition.
    val rows = listOf(
        "Spasi" to "Buka pencarian produk",
        "↑ / ↓" to "Pilih baris keranjang",
        "→ / ←" to "Tambah / kurangi qty baris",
        "Shift + angka" to "Set jumlah baris terpilih (tahan Shift; titik untuk desimal, mis. 0.5)",
        "Delete / ⌫" to "Hapus baris terpilih",
        "Ctrl + P" to "Pilih pelanggan",
        "Ctrl + T" to "Tambah pelanggan",
        "Ctrl + H" to "Ganti harga baris (owner)",
        "Ctrl + S" to "Ganti satuan baris terpilih",
        "Ctrl + D" to "Simpan sebagai draft",
        "Ctrl + L" to "Buka daftar draft (↑/↓ pilih, Enter buka, Del hapus)",
        "Ctrl + K" to "Reset / kosongkan keranjang",
        "Enter" to "Bayar (checkout)",
        "Ctrl + W" to "Tutup modal (atau tombol Back)",
        "Ctrl + /" to "Daftar pintasan ini",
        "Di pencarian" to "↑/↓ pilih · ←/→ qty · Enter tambah & tutup",
    )
    // Both onDismissRequest (outside tap or back press) and the confirm button call onClose, so
    // every way out goes through one callback. No dismiss button is supplied.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose, content = PosScreenSingletons.closeButtonContent)
        },
        title = PosScreenSingletons.shortcutDialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each Pair is destructured into the badge text and the description text.
                rows.forEach { (key, label) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The fixed 112dp badge width lines the descriptions up in one column. A
                        // long key label wraps inside the badge instead of pushing the description
                        // sideways.
                        Box(
                            Modifier
                                .width(112.dp)
                                .background(PosColor.primarySoft, RoundedCornerShape(8.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text(
                                key,
                                color = PosColor.primary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        Text(label, color = PosColor.mutedInk, fontSize = 13.sp)
                    }
                }
            }
        },
        containerColor = Color.White,
    )
}

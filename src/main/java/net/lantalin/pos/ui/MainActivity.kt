/*
 * Routes every hardware key through a fixed priority chain: ESC/Ctrl+W, Shift release, Space, cart
 * keys, Ctrl commands, Shift quantity entry, then scanner buffering. Each branch runs only while
 * its callback field is non-null, and scanCaptureEnabled gates everything after Ctrl+W. The first
 * branch that matches usually returns, so the order decides which handler wins a key. onCreate
 * takes the repository from the application and hands it to the Compose root.
 */
package net.lantalin.pos.ui

import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.PosApp
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.license.LicenseController
import net.lantalin.pos.print.ShiftPrinter
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.ui.account.BackupScreen
import net.lantalin.pos.ui.account.ProfilTokoScreen
import net.lantalin.pos.ui.app.AppPhase
import net.lantalin.pos.ui.app.AppViewModel
import net.lantalin.pos.ui.app.HomeTab
import net.lantalin.pos.ui.app.LoginScreen
import net.lantalin.pos.ui.app.PlaceholderScreen
import net.lantalin.pos.ui.app.Section
import net.lantalin.pos.ui.app.SetupScreen
import net.lantalin.pos.ui.barcode.CetakBarcodeScreen
import net.lantalin.pos.ui.cash.AccountsScreen
import net.lantalin.pos.ui.cash.CashDrawerScreen
import net.lantalin.pos.ui.cash.MutasiKasScreen
import net.lantalin.pos.ui.cash.PaymentMethodsScreen
import net.lantalin.pos.ui.customer.CustomerGroupsScreen
import net.lantalin.pos.ui.customer.CustomersScreen
import net.lantalin.pos.ui.customer.ReceivableScreen
import net.lantalin.pos.ui.home.HomeViewModel
import net.lantalin.pos.ui.home.MainShell
import net.lantalin.pos.ui.home.MenuTarget
import net.lantalin.pos.ui.license.LicenseScreen
import net.lantalin.pos.ui.pos.PosScreen
import net.lantalin.pos.ui.pos.PosViewModel
import net.lantalin.pos.ui.product.CategoriesScreen
import net.lantalin.pos.ui.product.ImportProductScreen
import net.lantalin.pos.ui.product.ProductFormScreen
import net.lantalin.pos.ui.product.ProductListScreen
import net.lantalin.pos.ui.product.UnitsScreen
import net.lantalin.pos.ui.promo.LoyaltyScreen
import net.lantalin.pos.ui.promo.PromoBxgyFormScreen
import net.lantalin.pos.ui.promo.PromoBxgyScreen
import net.lantalin.pos.ui.promo.PromoDiskonLangsungFormScreen
import net.lantalin.pos.ui.promo.PromoDiskonLangsungScreen
import net.lantalin.pos.ui.promo.PromoDiskonQtyFormScreen
import net.lantalin.pos.ui.promo.PromoDiskonQtyScreen
import net.lantalin.pos.ui.promo.PromoTebusFormScreen
import net.lantalin.pos.ui.promo.PromoTebusScreen
import net.lantalin.pos.ui.promo.VoucherScreen
import net.lantalin.pos.ui.purchase.PurchaseListScreen
import net.lantalin.pos.ui.purchase.PurchasePosScreen
import net.lantalin.pos.ui.report.DashboardScreen
import net.lantalin.pos.ui.report.GrafikPenjualanScreen
import net.lantalin.pos.ui.report.HutangPembeliScreen
import net.lantalin.pos.ui.report.HutangSupplierScreen
import net.lantalin.pos.ui.report.LabaBersihScreen
import net.lantalin.pos.ui.report.LabaKotorScreen
import net.lantalin.pos.ui.report.LaporanPoinScreen
import net.lantalin.pos.ui.report.LaporanSaldoScreen
import net.lantalin.pos.ui.report.LaporanVoucherScreen
import net.lantalin.pos.ui.report.NilaiPersediaanScreen
import net.lantalin.pos.ui.report.PenjualanKasirScreen
import net.lantalin.pos.ui.report.PenjualanKategoriScreen
import net.lantalin.pos.ui.report.PenjualanPerangkatScreen
import net.lantalin.pos.ui.report.ProdukTerlarisScreen
import net.lantalin.pos.ui.report.RiwayatTransaksiScreen
import net.lantalin.pos.ui.report.TopPelangganScreen
import net.lantalin.pos.ui.report.TutupKasirScreen
import net.lantalin.pos.ui.retur.ReturFormScreen
import net.lantalin.pos.ui.retur.ReturListScreen
import net.lantalin.pos.ui.settings.PrintSettingsScreen
import net.lantalin.pos.ui.settings.PrinterScreen
import net.lantalin.pos.ui.settings.SettingsScreen
import net.lantalin.pos.ui.stock.KartuStokScreen
import net.lantalin.pos.ui.stock.RiwayatOpnameScreen
import net.lantalin.pos.ui.stock.StockOpnameScreen
import net.lantalin.pos.ui.stock.StokMenipisScreen
import net.lantalin.pos.ui.stock.StokProdukScreen
import net.lantalin.pos.ui.supplier.SupplierScreen
import net.lantalin.pos.ui.sync.MultiKasirScreen
import net.lantalin.pos.ui.theme.PosColor
import net.lantalin.pos.ui.theme.PosTheme
import net.lantalin.pos.ui.users.UsersScreen

/**
 * Aktivitas utama Compose. Juga menangani:
 * - Tombol ESC (dan Ctrl+W): diarahkan ke [escHandler] dan selalu dikonsumsi.
 * - Scanner barcode mode keyboard (HID): keystroke super-cepat diakumulasi dan dikirim ke
 *   [scanHandler] saat Enter/Tab diterima, selama [scanCaptureEnabled] aktif.
 */
class MainActivity : ComponentActivity() {
    /**
     * Receives a finished scan of at least two characters; while null, keystrokes are not buffered
     * at all.
     */
    var scanHandler: ((String) -> Unit)? = null
    var openSearchHandler: (() -> Unit)? = null

    /** Captures Delete/Forward-Delete/arrow keys for cart navigation. */
    var cartKeyHandler: ((Int) -> Boolean)? = null
    var commandKeyHandler: ((Int) -> Boolean)? = null
    /**
     * Called on key-down only; its Boolean result is ignored because the event is consumed either
     * way.
     */
    var escHandler: (() -> Boolean)? = null
    var qtyEntryHandler: ((Double) -> Boolean)? = null
    var scanCaptureEnabled: Boolean = false

    // --- Tangkap masukan scanner barcode ---
    private var lastScanAt = 0L
    /**
     * Collects characters that arrive within 500 ms of each other; reset on Space, on a terminator
     * key, or after a longer pause.
     */
    private val scanBuffer = StringBuilder()
    /**
     * Holds at most eight characters typed with Shift held; emptied on Shift release, on a cart
     * key, or when the quantity handler declines.
     */
    private val qtyBuffer = StringBuilder()

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // ESC diteruskan ke escHandler dan selalu dikonsumsi selama handler terpasang.
        if (event.keyCode == KeyEvent.KEYCODE_ESCAPE && escHandler != null) {
            // Key-up also returns true, so the matching release never reaches the default
            // dispatch.
            if (event.action == KeyEvent.ACTION_DOWN) escHandler?.invoke()
            return true
        }
        // Ctrl+W diperlakukan sama seperti ESC.
        if (event.keyCode == KeyEvent.KEYCODE_W && event.isCtrlPressed && escHandler != null) {
            if (event.action == KeyEvent.ACTION_DOWN) escHandler?.invoke()
            return true
        }
        // Melepas Shift mengosongkan buffer jumlah.
        if (event.action == KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || event.keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                // There is no return here, so the release still passes through the branches below.
                qtyBuffer.setLength(0)
            }
        }
        // Spasi membuka pencarian; buffer scanner dikosongkan lebih dulu.
        if (scanCaptureEnabled && openSearchHandler != null && event.action == KeyEvent.ACTION_DOWN &&
            (event.keyCode == KeyEvent.KEYCODE_SPACE)
        ) {
            scanBuffer.setLength(0)
            openSearchHandler?.invoke()
            return true
        }
        // Navigasi keranjang (Delete/Forward Delete/panah)
        // — jalan sebelum scanBuffer agar tombol navigasi tidak masuk aliran scanner.
        if (scanCaptureEnabled && cartKeyHandler != null && event.action == KeyEvent.ACTION_DOWN) {
            val code = event.keyCode
            // DPAD_UP..DPAD_RIGHT covers up, down, left and right; if the handler returns false
            // the key continues down the chain.
            if (code == KeyEvent.KEYCODE_DEL || code == KeyEvent.KEYCODE_FORWARD_DEL ||
                code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT
            ) {
                qtyBuffer.setLength(0)
                if (cartKeyHandler?.invoke(event.keyCode) == true) return true
            }
        }
        // Ctrl+tombol perintah; kombinasi Ctrl lain tidak diteruskan ke scanner.
        if (scanCaptureEnabled && commandKeyHandler != null && event.action == KeyEvent.ACTION_DOWN && event.isCtrlPressed) {
            // When the handler declines, a listed key falls back to the default dispatch.
            when (event.keyCode) {
                KeyEvent.KEYCODE_D,
                KeyEvent.KEYCODE_H,
                KeyEvent.KEYCODE_P,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_SLASH,
                KeyEvent.KEYCODE_NUMPAD_ENTER,
                KeyEvent.KEYCODE_K,
                KeyEvent.KEYCODE_L,
                KeyEvent.KEYCODE_R,
                KeyEvent.KEYCODE_S,
                KeyEvent.KEYCODE_T -> {
                    if (commandKeyHandler?.invoke(event.keyCode) == true) return true
                    return super.dispatchKeyEvent(event)
                }
                else -> return super.dispatchKeyEvent(event)
            }
        }
        // Shift+angka (atau titik/koma) mengetik jumlah untuk item.
        if (scanCaptureEnabled && qtyEntryHandler != null && event.action == KeyEvent.ACTION_DOWN && event.isShiftPressed) {
            val digit = when (event.keyCode) { in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> event.keyCode - KeyEvent.KEYCODE_0; in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> event.keyCode - KeyEvent.KEYCODE_NUMPAD_0; else -> -1 }
            val decimal = event.keyCode == KeyEvent.KEYCODE_PERIOD || event.keyCode == KeyEvent.KEYCODE_NUMPAD_DOT || event.keyCode == KeyEvent.KEYCODE_COMMA
            if (digit >= 0 || decimal) {
                // A decimal point is accepted once and only below seven characters, which leaves
                // room for a digit; a leading point becomes "0.".
                if (decimal && '.' !in qtyBuffer && qtyBuffer.length < 7) { if (qtyBuffer.isEmpty()) qtyBuffer.append('0'); qtyBuffer.append('.') }
                else if (digit >= 0 && qtyBuffer.length < 8) qtyBuffer.append(digit)
                // Every keystroke re-parses the whole buffer: Shift+1, Shift+period, Shift+5 give
                // "1", "1." and "1.5", so the handler receives 1.0, 1.0 again, then 1.5.
                val qty = qtyBuffer.toString().toDoubleOrNull() ?: 0.0
                // A zero value such as "0" or "0." is consumed without calling the handler, so
                // typing can continue.
                val handled = if (qty > 0.0) qtyEntryHandler?.invoke(qty) == true else true
                // On refusal the buffer restarts and false is returned without the default
                // dispatch.
                if (!handled) qtyBuffer.setLength(0)
                return handled
            }
        }
        if (scanCaptureEnabled && scanHandler != null && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_TAB -> {
                    val value = scanBuffer.toString()
                    // The buffer is cleared before the length check, so a lone stray character is
                    // dropped and not joined to the next scan.
                    scanBuffer.setLength(0)
                    // Only Tab/Enter after at least two buffered chars counts as a scanner burst.
                    if (value.length >= 2) {
                        scanHandler?.invoke(value)
                        return true                                     // Konsumsikan, jangan kirim ke pengolah lain
                    }
                    // Bare Enter (not Tab) falls back to commandKeyHandler.
                    if (event.keyCode != KeyEvent.KEYCODE_TAB &&
                        commandKeyHandler?.invoke(event.keyCode) == true
                    ) return true
                    return super.dispatchKeyEvent(event)
                }
                else -> {
                    val c = event.unicodeChar
                    if (c != 0) {
                        val now = SystemClock.elapsedRealtime()
                        // Characters at 1000 ms and 1020 ms share one buffer, and one at 1600 ms
                        // starts a fresh one; since lastScanAt starts at zero, the first character
                        // always starts fresh.
                        if (now - lastScanAt > 500) scanBuffer.setLength(0)   // jeda lama → mulai buffer baru
                        lastScanAt = now
                        scanBuffer.append(c.toChar())
                        // While capture is on, printable keys never reach super.dispatchKeyEvent;
                        // keys whose unicodeChar is 0 fall through to it.
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repo = (application as PosApp).repository
        setContent { PosTheme { AppRoot(repo) } }
    }
}

/*
 * Picks which screen to show from the app's state and wires each screen's callbacks back into
 * navigation. AppRoot collects AppViewModel state, starts license loading and multi-cashier sync
 * once, and reloads data whenever the sync reset counter rises. It then renders a spinner, the
 * setup form, the login form or the Ready router, depending on the phase. Ready maps every Section
 * to one screen. Most screens get the shared repository and a goHome callback, and the system back
 * button is bound to the same exit as the screen's own close action. Navigation is only a change
 * of Section held in AppViewModel, so there is no back stack: each branch states explicitly where
 * back leads.
 */
/**
 * Recipient identifier placed into the WhatsApp click-to-chat address built by
 * openSupportWhatsApp; it is used nowhere else here.
 */
private const val SUPPORT_WA = "6280000000000"

/** Akar UI: memilih layar sesuai fase aplikasi. */
@Composable
internal fun AppRoot(repository: PosRepository) {
    // AppViewModel.Factory passes the repository in because the default factory cannot build a
    // view model with constructor arguments; the instance is scoped to the ViewModelStoreOwner, so
    // it survives recomposition and keeps navigation state across it.
    val model: AppViewModel = viewModel(factory = AppViewModel.Factory(repository))
    // Every emission of the state flow recomposes AppRoot, so the phase switch below always
    // reflects the latest phase, section, tab and user.
    val state by model.state.collectAsState()
    // The application context is handed to the license and sync code launched below, so work
    // started from these effects does not keep a reference to the hosting activity.
    val appContext = LocalContext.current.applicationContext
    // Muat status lisensi tersimpan sekali, lalu segarkan.
    LaunchedEffect(Unit) {
        // Both calls run in order inside one coroutine, so refresh begins only after load has
        // returned; the effect is keyed on Unit, so it runs once per entry of AppRoot into
        // composition and is cancelled when AppRoot leaves it.
        LicenseController.load(appContext, repository)
        LicenseController.refresh(appContext, repository)
    }
    // Nyalakan sinkronisasi multi-kasir.
    LaunchedEffect(Unit) { SyncEngine.boot(appContext, repository) }
    // resetCount is collected as Compose state; each new value recomposes AppRoot and, through the
    // key below, restarts the reload effect.
    val resetKey by SyncHub.resetCount.collectAsState()
    // Keyed on resetKey, so each distinct count starts a fresh coroutine and cancels one still
    // running for the previous count. For example, the first value 0 does nothing; after a sync
    // applies data the count becomes 1 and reloadAfterSync(1) runs; a later 2 triggers it again.
    LaunchedEffect(resetKey) {
        // Hanya reload bila sync benar-benar menerapkan data (bukan state awal).
        if (resetKey > 0) model.reloadAfterSync(resetKey)
    }

    // Exactly one branch renders per phase. A phase change replaces the whole subtree, so
    // remembered state inside the previous branch is discarded.
    when (state.phase) {
        // LOADING shows only a centered progress indicator on the theme background; there is no
        // input and no way out until the view model moves the phase on.
        AppPhase.LOADING -> Box(
            Modifier
                .fillMaxSize()
                .background(PosColor.bg),
            Alignment.Center
        ) { CircularProgressIndicator() }
        // SETUP forwards all six form values unchanged to submitSetup; state.error is shown by the
        // form, so a failed submit stays on this phase with a message.
        AppPhase.SETUP -> SetupScreen(
            state.error,
            onSubmit = { store, name, user, pin, mode, display -> model.submitSetup(store, name, user, pin, mode, display) }
        )
        // LOGIN lists state.loginUsers for selection; submitLogin receives the chosen user id and
        // PIN, and onClearError lets the form remove a stale error once the user edits it.
        AppPhase.LOGIN -> LoginScreen(
            storeName = state.storeName,
            users = state.loginUsers,
            error = state.error,
            onSubmit = { userId, pin -> model.submitLogin(userId, pin) },
            onClearError = { model.clearError() }
        )
        // When no user is loaded, the display name falls back to an empty string, while the id is
        // passed on as null, so screens below must accept a null user id.
        AppPhase.READY -> Ready(
            repository, model, state.section, state.tab,
            state.storeName, state.user?.name ?: "", state.isOwner, state.user?.id
        )
    }
}

/** Layar utama setelah setup dan login. */
@Composable
private fun Ready(
    repository: PosRepository,
    model: AppViewModel,
    section: Section,
    tab: HomeTab,
    storeName: String,
    userName: String,
    isOwner: Boolean,
    currentUserId: String?
) {
    // Shared exit for nearly every section: both the system back button and the screen's own close
    // callback return to Home through the view model.
    val goHome: () -> Unit = { model.backToHome() }
    // Sections that carry data (product id, promo id, qty flags, placeholder title) are matched
    // with `is`; the rest are single objects matched by equality. Adding a Section requires a
    // branch here.
    when (section) {
        Section.Home -> {
            // viewModel() keys by class within the same owner, so the same HomeViewModel is reused
            // each time Home is shown again, rather than a new one being built per visit.
            val vm: HomeViewModel = viewModel(factory = HomeViewModel.Factory(repository))
            // Rebinds whenever the user id changes. It reads the user object from the current
            // AppViewModel state instead of taking it as a parameter; if no user is set, nothing
            // is bound.
            LaunchedEffect(currentUserId) { model.state.value.user?.let { vm.bind(it) } }
            // Home state supplies shiftOpen, which both the POS gate below and the shift toggle
            // read.
            val home by vm.state.collectAsState()
            val context = LocalContext.current
            // Controls the "shift not open" dialog. Because it is remembered inside the Home
            // branch, leaving Home drops it, and it starts as false on return.
            val pendingShift = remember { mutableStateOf(false) }
            // Gate for entering the cashier: with an open shift it navigates straight to Pos;
            // otherwise it only raises the dialog and does not navigate.
            val openPos: () -> Unit = {
                if (home.shiftOpen) model.go(Section.Pos) else pendingShift.value = true
            }
            // onShiftToggle passes the current open flag and the entered amount to toggleShift,
            // whose callback prints a recap for the shift it hands back through ShiftPrinter,
            // using this composable's context and the repository.
            MainShell(
                storeName = storeName,
                userName = userName,
                isOwner = isOwner,
                state = home,
                tab = tab,
                onTab = { model.setTab(it) },
                onShiftToggle = { amount ->
                    vm.toggleShift(home.shiftOpen, amount) { shift ->
                        ShiftPrinter.printRecap(context, repository, shift)
                        readyAutoSend(context, repository)(shift)
                    }
                },
                onOpenPos = openPos,
                onMenu = { target ->
                    when (target) {
                        // The menu entry goes through the same shift gate as the dedicated POS
                        // button, so both paths show the warning dialog identically.
                        MenuTarget.Pos -> openPos()
                        MenuTarget.Users -> model.go(Section.Users)
                        MenuTarget.ProductList -> model.go(Section.Products)
                        // Adding from the Home menu sets fromList to false, so the product form
                        // exits back to Home; the product list opens the same form with true.
                        MenuTarget.AddProduct -> model.go(Section.ProductForm(null, false))
                        MenuTarget.ImportProducts -> model.go(Section.ImportProducts)
                        MenuTarget.Categories -> model.go(Section.Categories)
                        MenuTarget.Units -> model.go(Section.Units)
                        MenuTarget.PrintBarcode -> model.go(Section.PrintBarcode)
                        MenuTarget.StockProducts -> model.go(Section.StockProducts)
                        MenuTarget.StockOpname -> model.go(Section.StockOpname)
                        MenuTarget.StockCard -> model.go(Section.StockCard)
                        MenuTarget.OpnameHistory -> model.go(Section.OpnameHistory)
                        MenuTarget.LowStock -> model.go(Section.LowStock)
                        MenuTarget.PromoDirect -> model.go(Section.PromoDirect)
                        // Plain and tiered quantity discounts share one Section and screen; only
                        // the heading and the bertingkat flag differ.
                        MenuTarget.PromoQty -> model.go(Section.PromoQty("Diskon By Qty", false))
                        // The heading string here must match the one rebuilt in the PromoQtyForm
                        // branch, so returning from the form shows the same title.
                        MenuTarget.PromoTiered -> model.go(Section.PromoQty("Diskon Bertingkat", true))
                        MenuTarget.PromoBxgy -> model.go(Section.PromoBxgy)
                        MenuTarget.PromoTebus -> model.go(Section.PromoTebus)
                        MenuTarget.Settings -> model.go(Section.Settings)
                        MenuTarget.CustomerList -> model.go(Section.Customers)
                        MenuTarget.Suppliers -> model.go(Section.Suppliers)
                        MenuTarget.Purchases -> model.go(Section.Purchases)
                        MenuTarget.Loyalty -> model.go(Section.Loyalty)
                        MenuTarget.CustomerGroups -> model.go(Section.CustomerGroups)
                        MenuTarget.Receivables -> model.go(Section.Receivables)
                        MenuTarget.Returns -> model.go(Section.Returns)
                        MenuTarget.Vouchers -> model.go(Section.Vouchers)
                        MenuTarget.Dashboard -> model.go(Section.Dashboard)
                        MenuTarget.SalesChart -> model.go(Section.SalesChart)
                        MenuTarget.TxHistory -> model.go(Section.TxHistory)
                        MenuTarget.TopProducts -> model.go(Section.TopProducts)
                        MenuTarget.GrossProfit -> model.go(Section.GrossProfit)
                        MenuTarget.SalesCategory -> model.go(Section.SalesCategory)
                        MenuTarget.TopCustomers -> model.go(Section.TopCustomers)
                        MenuTarget.SalesCashier -> model.go(Section.SalesCashier)
                        MenuTarget.SalesDevice -> model.go(Section.SalesDevice)
                        MenuTarget.VoucherReport -> model.go(Section.VoucherReport)
                        MenuTarget.PointReport -> model.go(Section.PointReport)
                        MenuTarget.SaldoReport -> model.go(Section.SaldoReport)
                        MenuTarget.CustomerDebtReport -> model.go(Section.CustomerDebtReport)
                        MenuTarget.SupplierDebtReport -> model.go(Section.SupplierDebtReport)
                        MenuTarget.StockValueReport -> model.go(Section.StockValueReport)
                        MenuTarget.NetProfitReport -> model.go(Section.NetProfitReport)
                        MenuTarget.CloseRegister -> model.go(Section.CloseRegister)
                        MenuTarget.CashDrawer -> model.go(Section.CashDrawer)
                        MenuTarget.CashHistory -> model.go(Section.CashHistory)
                        MenuTarget.Accounts -> model.go(Section.Accounts)
                        MenuTarget.PaymentMethods -> model.go(Section.PaymentMethods)
                        MenuTarget.StoreProfile -> model.go(Section.StoreProfile)
                        MenuTarget.Printer -> model.go(Section.Printer)
                        MenuTarget.PrintSettings -> model.go(Section.PrintSettings)
                        MenuTarget.Backup -> model.go(Section.Backup)
                        MenuTarget.MultiKasir -> model.go(Section.MultiKasir)
                        MenuTarget.License -> model.go(Section.License)
                        // Support opens an external chat and leaves the Section unchanged; menu
                        // items marked Soon fall through to a Placeholder showing the item's
                        // title.
                        MenuTarget.Support -> openSupportWhatsApp(context)
                        is MenuTarget.Soon -> model.go(Section.Placeholder(target.title))
                    }
                },
                onLogout = { model.logout() }
            )
            // The dialog warns but does not block: confirming still enters Pos without opening a
            // shift, while dismissing or tapping outside only clears the flag and stays on Home.
            if (pendingShift.value) {
                AlertDialog(
                    onDismissRequest = ReadyCloseShiftGate(pendingShift),
                    confirmButton = {
                        TextButton(onClick = ReadyOpenPosAction(model, pendingShift)) { Text("Lanjutkan ke Kasir") }
                    },
                    dismissButton = {
                        TextButton(onClick = ReadyCloseShiftGate(pendingShift)) { Text("Masih Mengatur") }
                    },
                    title = { Text("Shift Belum Dibuka") },
                    text = {
                        Text("Shift kasir belum dibuka. Buka shift dulu biar rekap kasir akurat — klik tombol ☀ Buka Shift di Home.")
                    }
                )
            }
        }
        // Back from the cashier returns to Home rather than to any earlier screen, because there
        // is no navigation stack.
        Section.Pos -> {
            BackHandler { goHome() }
            // Same factory pattern as Home; the POS view model belongs to the owner, not to this
            // branch, so it persists when the user leaves and returns to Pos.
            val posVm: PosViewModel = viewModel(factory = PosViewModel.Factory(repository))
            // A missing user id becomes an empty string, because the cashier screen takes a
            // non-null id.
            PosScreen(
                vm = posVm,
                userName = userName,
                userId = currentUserId.orEmpty(),
                isOwner = isOwner,
                onBackHome = goHome
            )
        }
        Section.Users -> {
            BackHandler { goHome() }
            // The current user id is passed on, so the users screen can recognise the signed-in
            // account.
            UsersScreen(repository, currentUserId, goHome)
        }
        Section.Products -> {
            BackHandler { goHome() }
            // Both the add and edit callbacks set fromList to true, so the form returns to this
            // list; edit carries the selected product id, while add passes null.
            ProductListScreen(
                repository,
                goHome,
                { model.go(Section.ProductForm(null, true)) },
                { id -> model.go(Section.ProductForm(id, true)) }
            )
        }
        is Section.ProductForm -> {
            // Asal menyesuaikan lewat parameter: dari daftar produk kembali ke daftar,
            // dari Home kembali ke Home.
            val exit: () -> Unit =
                { if (section.fromList) model.go(Section.Products) else model.backToHome() }
            // The same exit handles system back as well as both form callbacks, so every way out
            // of the form lands on the origin chosen by fromList.
            BackHandler { exit() }
            // A null section.id means a new product is created; a non-null id opens that product
            // for editing.
            ProductFormScreen(repository, section.id, exit, exit)
        }
        Section.ImportProducts -> {
            BackHandler { goHome() }
            ImportProductScreen(repository, goHome)
        }
        Section.Categories -> {
            BackHandler { goHome() }
            CategoriesScreen(repository, goHome)
        }
        Section.Units -> {
            BackHandler { goHome() }
            UnitsScreen(repository, goHome)
        }
        Section.PrintBarcode -> {
            BackHandler { goHome() }
            CetakBarcodeScreen(repository, goHome)
        }
        Section.StockProducts -> {
            BackHandler { goHome() }
            // Stock screens receive the user id and name, so changes they record can carry the
            // acting user; the id may be null here.
            StokProdukScreen(repository, currentUserId, userName, goHome)
        }
        Section.StockOpname -> {
            BackHandler { goHome() }
            StockOpnameScreen(repository, currentUserId, userName, goHome)
        }
        Section.StockCard -> {
            BackHandler { goHome() }
            KartuStokScreen(repository, currentUserId, userName, goHome)
        }
        Section.OpnameHistory -> {
            BackHandler { goHome() }
            RiwayatOpnameScreen(repository, goHome)
        }
        Section.LowStock -> {
            BackHandler { goHome() }
            StokMenipisScreen(repository, goHome)
        }
        Section.PromoDirect -> {
            BackHandler { goHome() }
            PromoDiskonLangsungScreen(
                repository, goHome,
                onAdd = { model.go(Section.PromoDirectForm(null)) },
                onEdit = { id -> model.go(Section.PromoDirectForm(id)) }
            )
        }
        is Section.PromoDirectForm -> {
            // Promo forms return to their own promo list rather than to Home, both on back and
            // through either form callback.
            BackHandler { model.go(Section.PromoDirect) }
            PromoDiskonLangsungFormScreen(
                repository, section.id,
                { model.go(Section.PromoDirect) }, { model.go(Section.PromoDirect) }
            )
        }
        is Section.PromoQty -> {
            BackHandler { goHome() }
            // The list receives the title and flag, and forwards the flag into the form Section,
            // so add and edit stay in the same discount mode.
            PromoDiskonQtyScreen(
                repository, section.title, section.bertingkat, goHome,
                onAdd = { model.go(Section.PromoQtyForm(null, section.bertingkat)) },
                onEdit = { id -> model.go(Section.PromoQtyForm(id, section.bertingkat)) }
            )
        }
        is Section.PromoQtyForm -> {
            // Rebuilds the list Section from the flag alone. For example, bertingkat true gives
            // PromoQty("Diskon Bertingkat", true), which is the same value the tiered menu entry
            // produced.
            val exit = Section.PromoQty(
                if (section.bertingkat) "Diskon Bertingkat" else "Diskon By Qty", section.bertingkat
            )
            // Back and both form callbacks navigate to this rebuilt list Section, never to Home.
            BackHandler { model.go(exit) }
            PromoDiskonQtyFormScreen(
                repository, section.id, section.bertingkat,
                { model.go(exit) }, { model.go(exit) }
            )
        }
        Section.PromoBxgy -> {
            BackHandler { goHome() }
            PromoBxgyScreen(
                repository, goHome,
                onAdd = { model.go(Section.PromoBxgyForm(null)) },
                onEdit = { id -> model.go(Section.PromoBxgyForm(id)) }
            )
        }
        is Section.PromoBxgyForm -> {
            BackHandler { model.go(Section.PromoBxgy) }
            // Same list-and-form pattern as the other promo types: a null id creates a promo, and
            // every exit returns to the BXGY list.
            PromoBxgyFormScreen(
                repository, section.id, { model.go(Section.PromoBxgy) }, { model.go(Section.PromoBxgy) }
            )
        }
        Section.PromoTebus -> {
            BackHandler { goHome() }
            PromoTebusScreen(
                repository, goHome,
                onAdd = { model.go(Section.PromoTebusForm(null)) },
                onEdit = { id -> model.go(Section.PromoTebusForm(id)) }
            )
        }
        is Section.PromoTebusForm -> {
            BackHandler { model.go(Section.PromoTebus) }
            // Tebus forms return to the Tebus list through back and both callbacks alike.
            PromoTebusFormScreen(
                repository, section.id, { model.go(Section.PromoTebus) }, { model.go(Section.PromoTebus) }
            )
        }
        Section.Settings -> {
            BackHandler { goHome() }
            SettingsScreen(repository, goHome)
        }
        Section.Customers -> {
            BackHandler { goHome() }
            CustomersScreen(repository, goHome)
        }
        Section.Suppliers -> {
            BackHandler { goHome() }
            SupplierScreen(repository, goHome)
        }
        Section.Purchases -> {
            BackHandler { goHome() }
            // The third argument opens the purchase form; purchases have no edit path from the
            // list, so the form Section carries no id.
            PurchaseListScreen(repository, goHome, { model.go(Section.PurchaseForm) })
        }
        Section.PurchaseForm -> {
            // Back and both purchase form callbacks return to the purchase list.
            BackHandler { model.go(Section.Purchases) }
            PurchasePosScreen(
                repository, { model.go(Section.Purchases) }, { model.go(Section.Purchases) }
            )
        }
        Section.Loyalty -> {
            BackHandler { goHome() }
            LoyaltyScreen(repository, goHome)
        }
        Section.Vouchers -> {
            BackHandler { goHome() }
            VoucherScreen(repository, goHome)
        }
        Section.CustomerGroups -> {
            BackHandler { goHome() }
            CustomerGroupsScreen(repository, goHome)
        }
        Section.Receivables -> {
            BackHandler { goHome() }
            ReceivableScreen(repository, goHome)
        }
        Section.Returns -> {
            BackHandler { goHome() }
            // The returns list opens a blank return form through its third callback; like
            // purchases, the form takes no id.
            ReturListScreen(repository, goHome, { model.go(Section.ReturForm) })
        }
        Section.ReturForm -> {
            // Back and both form callbacks return to the returns list.
            BackHandler { model.go(Section.Returns) }
            ReturFormScreen(repository, { model.go(Section.Returns) }, { model.go(Section.Returns) })
        }
        Section.Dashboard -> {
            BackHandler { goHome() }
            DashboardScreen(repository, goHome)
        }
        Section.SalesChart -> {
            BackHandler { goHome() }
            GrafikPenjualanScreen(repository, goHome)
        }
        Section.TxHistory -> {
            BackHandler { goHome() }
            RiwayatTransaksiScreen(repository, goHome)
        }
        Section.TopProducts -> {
            BackHandler { goHome() }
            ProdukTerlarisScreen(repository, goHome)
        }
        Section.GrossProfit -> {
            BackHandler { goHome() }
            LabaKotorScreen(repository, goHome)
        }
        Section.SalesCategory -> {
            BackHandler { goHome() }
            PenjualanKategoriScreen(repository, goHome)
        }
        Section.TopCustomers -> {
            BackHandler { goHome() }
            TopPelangganScreen(repository, goHome)
        }
        Section.SalesCashier -> {
            BackHandler { goHome() }
            PenjualanKasirScreen(repository, goHome)
        }
        Section.SalesDevice -> {
            BackHandler { goHome() }
            PenjualanPerangkatScreen(repository, goHome)
        }
        Section.VoucherReport -> {
            BackHandler { goHome() }
            LaporanVoucherScreen(repository, goHome)
        }
        Section.PointReport -> {
            BackHandler { goHome() }
            LaporanPoinScreen(repository, goHome)
        }
        Section.SaldoReport -> {
            BackHandler { goHome() }
            LaporanSaldoScreen(repository, goHome)
        }
        Section.CustomerDebtReport -> {
            BackHandler { goHome() }
            HutangPembeliScreen(repository, goHome)
        }
        Section.SupplierDebtReport -> {
            BackHandler { goHome() }
            HutangSupplierScreen(repository, goHome)
        }
        Section.StockValueReport -> {
            BackHandler { goHome() }
            NilaiPersediaanScreen(repository, goHome)
        }
        Section.NetProfitReport -> {
            BackHandler { goHome() }
            LabaBersihScreen(repository, goHome)
        }
        Section.CloseRegister -> {
            BackHandler { goHome() }
            // The close-register screen can jump to the cash drawer, but back from the drawer
            // still goes Home, not back to this report.
            TutupKasirScreen(repository, goHome, { model.go(Section.CashDrawer) })
        }
        Section.CashDrawer -> {
            BackHandler { goHome() }
            // The cash drawer links onward to accounts, and back from accounts likewise leads
            // Home.
            CashDrawerScreen(repository, goHome, { model.go(Section.Accounts) })
        }
        Section.CashHistory -> {
            BackHandler { goHome() }
            MutasiKasScreen(repository, goHome)
        }
        Section.Accounts -> {
            BackHandler { goHome() }
            AccountsScreen(repository, goHome)
        }
        Section.PaymentMethods -> {
            BackHandler { goHome() }
            PaymentMethodsScreen(repository, goHome)
        }
        Section.StoreProfile -> {
            BackHandler { goHome() }
            ProfilTokoScreen(repository, goHome)
        }
        Section.Printer -> {
            BackHandler { goHome() }
            PrinterScreen(repository, goHome)
        }
        Section.PrintSettings -> {
            BackHandler { goHome() }
            PrintSettingsScreen(repository, goHome)
        }
        Section.Backup -> {
            BackHandler { goHome() }
            // The backup screen is the only destination built without the repository; it receives
            // just the exit callback.
            BackupScreen(goHome)
        }
        Section.MultiKasir -> {
            BackHandler { goHome() }
            // isOwner is passed on, so the multi-cashier screen can vary what it offers by role.
            MultiKasirScreen(repository, isOwner, goHome)
        }
        Section.License -> {
            BackHandler { goHome() }
            LicenseScreen(repository, goHome)
        }
        is Section.Placeholder -> {
            BackHandler { goHome() }
            // Shows the title taken from the Soon menu item, with back leading Home.
            PlaceholderScreen(section.title, goHome)
        }
    }
}

/** Buka chat WhatsApp ke nomor support. */
internal fun openSupportWhatsApp(context: android.content.Context) {
    // Greeting pre-filled into the chat box; it is sent only if the user presses send in the chat
    // app.
    val msg = "Halo, saya pengguna LantaLin POS. Saya ingin bertanya / memberi saran:"
    // Uri.encode percent-encodes spaces, slashes and punctuation, so the whole message arrives
    // intact as the text query parameter.
    val url = "https://wa.me/$SUPPORT_WA?text=" + android.net.Uri.encode(msg)
    try {
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK; the ACTION_VIEW intent lets the system pick the chat
        // app or a browser.
        context.startActivity(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (e: Exception) {
        // Any failure, such as no app able to handle the address, becomes a short toast instead of
        // a crash; navigation state is left unchanged.
        android.widget.Toast.makeText(context, "Tidak dapat membuka WhatsApp di perangkat ini.", android.widget.Toast.LENGTH_SHORT).show()
    }
}

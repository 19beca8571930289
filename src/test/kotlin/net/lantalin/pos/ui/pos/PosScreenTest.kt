/*
 * Launches MainActivity under Robolectric, sets the cashier screen as its content, and drives
 * sales through the UI. Covered are search, a hardware-key scan burst, a camera scan result, cash
 * checkout, printing, sharing and the resto table picker. start() must run first in each test
 * because it fills repo, vm and scenario, which stop() closes afterwards. Waiting goes through
 * until(), which advances the main looper's clock in 20 ms steps so debounces and database
 * callbacks fire. await() applies until() to the view model's state.
 */
package net.lantalin.pos.ui.pos

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.ui.MainActivity
import net.lantalin.pos.ui.scan.PortraitCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The cashier screen inside MainActivity, with its view model over the real repository (in-memory database). */
@RunWith(AndroidJUnit4::class)
class PosScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var repo: PosRepository
    private lateinit var vm: PosViewModel
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val sku = "8991001"
    /**
     * Holds the view model outside the activity, so the test reads the same instance the screen
     * drives. Clearing it after each test releases the view model.
     */
    private val store = ViewModelStore()

    @After
    fun stop() { scenario.close(); store.clear() }

    /**
     * Seeds one product, KOPI, with a single PCS unit priced 5000 under the test SKU, adds the
     * cashier Sari and opens her shift before the screen exists. Returns once the view model's
     * state stops reporting loading.
     */
    private fun start(mode: String = "retail", display: String = "list") {
        repo = seededRepo()
        // The runBlocking block yields the user whose shift was opened; that user's name and id
        // are then passed to the screen.
        val kasir = runBlocking {
            repo.setBusinessMode(mode); repo.setDisplayMode(display)
            repo.saveProduct(ProductForm(null, "KOPI", "Minuman", 100.0, units = listOf(UnitLine(sku, "PCS", 1.0, 5000, 2500)))).getOrThrow()
            repo.addUser("Sari", "sari", "1234", "kasir", "S").getOrThrow()
            repo.usersForLogin().first { it.name == "Sari" }.also { repo.openShift(it) }
        }
        // The factory builds the view model over this repository, and the provider caches it in
        // store by class.
        vm = ViewModelProvider(store, PosViewModel.Factory(repo))[PosViewModel::class.java]
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.setContent { PosScreen(vm, kasir.name, kasir.id, isOwner = true) } }
        await { !it.loading }
    }

    /** Runs the main looper and its clock (debounces, Room callbacks) until [cond] holds. */
    private fun until(cond: () -> Boolean) =
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); cond() }

    /**
     * Returns the state read after cond has held, so callers can assert on the same snapshot.
     */
    private fun await(cond: (PosUiState) -> Boolean): PosUiState { until { cond(vm.state.value) }; return vm.state.value }

    /**
     * Waits until the cart holds a line with the seeded SKU, then returns that state.
     */
    private fun inCart() = await { s -> s.lines.any { it.sku == sku } }

    /** Adds the product and pays 10.000 in cash for 5.000; the receipt appears. */
    private fun payCash() {
        vm.scanToCart(sku); inCart()
        await { it.message == null } // the "ditambahkan" snackbar lies over the bottom bar until it goes
        rule.onNodeWithText("Bayar Rp 5.000").performClick()
        rule.onNodeWithText("Jumlah bayar").performTextInput("10000")
        // Once the payment sheet is open, two nodes read Bayar Rp 5.000: the bottom bar button and
        // the one in the sheet. Only the sheet's button has a scrollable ancestor, so the filter
        // picks it and scrolls it into view. Paying 10000 on a 5000 bill leaves 5000 change.
        rule.onAllNodesWithText("Bayar Rp 5.000").filter(hasAnyAncestor(hasScrollAction()))[0].performScrollTo().performClick()
        await { it.receipt != null }
    }

    @Test
    fun typingInSearchAddsTheProduct() {
        start()
        // The hint text opens the search. The text field is then found as the single node that
        // accepts text input.
        rule.onNodeWithText("Cari produk (Spasi)").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("KOPI")
        await { s -> s.results.any { it.sku == sku } }
        // The IME action on the search field adds the matching result. The cart gains the line,
        // and no sheet stays open.
        rule.onNode(hasSetTextAction()).performImeAction()
        assertEquals(PosSheet.NONE, inCart().sheet)
    }

    @Test
    fun scannerBurstThroughTheActivityAddsTheProduct() {
        start()
        // Each digit is mapped to its key code by its offset from KEYCODE_0; for example '8' gives
        // KEYCODE_0 + 8. Only key-down events are sent, followed by ENTER, the way a scanner types
        // the code into the activity.
        scenario.onActivity { a ->
            sku.forEach { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'))) }
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        }
        // A single line with qty 1 shows the burst became one scan, not several partial ones.
        assertEquals(1.0, inCart().lines.single().qty, 0.0)
    }

    @Test
    fun cameraScanResultAddsTheProduct() {
        start()
        // The camera permission is granted first, so the tap can go straight to starting the
        // capture activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithContentDescription("Scan kamera").performClick()
        rule.waitForIdle()
        // Robolectric records activities started for result instead of launching them. The test
        // checks the capture activity was the target, then feeds back a result carrying the SKU
        // under SCAN_RESULT.
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(PortraitCaptureActivity::class.java.name, started.intent.component?.className)
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", sku))
        }
        inCart()
    }

    @Test
    fun cashCheckoutShowsReceiptWithTotalAndChange() {
        start()
        payCash()
        rule.onNodeWithText("Transaksi Tersimpan").assertExists()
        rule.onNodeWithText("Kembali").assertExists()
        val order = vm.state.value.receipt!!.order
        // A 5000 bill paid with 10000 gives 5000 change.
        assertEquals(5000L, order.grandTotal)
        assertEquals(5000L, order.changeAmount)
    }

    @Test
    fun printingTheReceiptReachesThePairedPrinter() {
        // The receipt prints itself once when it appears (Cetak Struk calls the same path).
        start()
        val printer = TestPrinter()
        // The test printer is stored as the paired printer before the sale, so the print triggered
        // when the receipt appears is sent to it.
        runBlocking { repo.savePrinter(printer.mac, "RPP02", 58) }
        payCash()
        // The toast marks the end of printing. Only after it are the printer's received bytes
        // checked for the invoice number.
        until { ShadowToast.getTextOfLatestToast() == "Struk tercetak" }
        assertTrue(printer.sent().contains(vm.state.value.receipt!!.order.invoiceNo))
    }

    @Test
    fun sharingStartsActionSendWithTheReceiptImage() {
        start()
        // Installing a package under the name asserted below makes that messaging app appear
        // installed, so the share flow can target it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"; applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" }
        })
        payCash()
        rule.onNodeWithText("Kirim WA").performClick()
        // The prefilled +62 is replaced by a local number. The jid asserted below shows the
        // leading 0 swapped for 62 and a domain suffix appended.
        rule.onNodeWithText("+62").performTextReplacement("081234567890")
        rule.onNodeWithText("Kirim WhatsApp").performClick()
        var sent: Intent? = null
        // Each poll drains the started-activity queue until it returns null and keeps the first
        // ACTION_SEND. Other started intents are consumed and dropped.
        until { sent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_SEND }; sent != null }
        val intent = sent!!
        assertEquals("com.whatsapp", intent.`package`)
        assertEquals("6281234567890@s.whatsapp.net", intent.getStringExtra("jid"))
        assertEquals("image/png", intent.type)
        @Suppress("DEPRECATION") val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("net.lantalin.pos.fileprovider", uri.authority)
        // The shared image must exist in the cache's shared folder, named after the URI's last
        // segment, and must be non-empty.
        val png = File(app.cacheDir, "shared/" + uri.lastPathSegment)
        assertTrue(png.length() > 0)
    }

    @Test
    fun restoModeShowsMenuGridAndAsksForTable() {
        start(mode = "resto", display = "grid")
        // Resto mode with grid display shows the menu as cards. The wait also requires the menu to
        // be loaded before the test looks for a card.
        await { it.isResto && it.isGrid && it.menu.isNotEmpty() }
        rule.onNodeWithText("KO").assertExists() // the menu card's initials
        rule.onNodeWithText("Dine In").performClick()
        rule.onNodeWithText("Pilih Meja").performClick()
        rule.onNodeWithText("Nomor meja").performTextInput("5")
        rule.onNodeWithText("Simpan").performClick()
        // Saving the typed table number sets tableId to the string 5, and the screen then labels
        // it Meja 5.
        assertEquals("5", await { it.tableId != null }.tableId)
        rule.onNodeWithText("Meja 5").assertExists()
    }
}

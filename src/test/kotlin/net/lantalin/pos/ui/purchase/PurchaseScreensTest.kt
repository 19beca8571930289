/*
 * Exercises purchasing from a supplier over a repository seeded with Beras, sold by KG and by a
 * 25-KG SAK whose cost is 0, and with Minyak, 2 LTR of which are in stock. One test checks that
 * empty purchases and blank supplier names are refused. The other buys a sack and two liters, sets
 * the sack's cost, saves with part paid, settles the debt on the list screen and prints the order.
 * `await` runs the main looper in 20 ms steps until its condition holds, and `done` applies it to
 * a returned Job.
 */
package net.lantalin.pos.ui.purchase

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Purchases from a supplier: refusals, stock in, history with status, debt payment, order to the printer. */
@RunWith(AndroidJUnit4::class)
class PurchaseScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly seeded
     * repository with these two products.
     */
    private val repo: PosRepository = seededRepo().also {
        runBlocking {
            it.saveProduct(ProductForm(null, "Beras", "Sembako", 0.0, units = listOf(UnitLine("BR1", "KG", 1.0, 14000, 11000), UnitLine("BR25", "SAK", 25.0, 330000, 0)))).getOrThrow()
            it.saveProduct(ProductForm(null, "Minyak", "Sembako", 2.0, units = listOf(UnitLine("MY1", "LTR", 1.0, 18000, 15000)))).getOrThrow()
        }
    }

    /** Runs the main looper until [done] holds. */
    private fun await(done: () -> Boolean) {
        // Gives up after at most 400 rounds, each of 20 ms of looper time plus 5 ms of real sleep.
        repeat(400) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); if (done()) return; Thread.sleep(5) }
        throw AssertionError("never happened")
    }
    private fun Job.done() = await { isCompleted }

    @Test fun aPurchaseWithoutLinesOrSupplierNameIsRefused() {
        val vm = PurchaseViewModel(repo)
        vm.save(null, "", "", emptyList(), 0, null) {}.done()
        assertEquals("Tambah minimal satu produk", vm.message.value)
        vm.addSupplier(" ", "") {}.done()
        assertEquals("Nama supplier wajib diisi", vm.message.value)
        val pos = PurchasePosViewModel(repo)
        var saved = false
        pos.save("", 0, null) { saved = true }
        // Runs exactly one looper step and returns, which gives a refused save the chance to
        // finish.
        await { true }
        assertTrue(!saved && !pos.state.value.saving && runBlocking { repo.purchasesFlow().first() }.isEmpty())
    }

    @Test fun twoItemsBoughtRaiseStockShowInHistoryAndTheOrderIsPrinted() {
        val pvm = PurchaseViewModel(repo)
        var supplierId = ""
        pvm.addSupplier("CV Sumber Rejeki", "0812 3456 7890") { supplierId = it.id }.done()
        val vm = PurchasePosViewModel(repo)
        vm.setSupplier(supplierId, "CV Sumber Rejeki")
        vm.scan("BR25").done()
        vm.scan("MY1").done(); vm.scan("MY1").done()
        // MY1 scanned twice stays one line; BR25 comes in at its zero cost and MY1 at 15.000.
        assertEquals(listOf(0L, 15000L), vm.state.value.lines.map { it.cost })
        // Setting the sack to 300.000 makes the total 300.000 + 2 × 15.000 = 330.000, so paying
        // 100.000 leaves the 230.000 debt shown later.
        vm.openPrice(vm.state.value.cartLines[0]); vm.applyPrice(300000)
        var drafts = emptyList<PosRepository.PurchaseItemDraft>()
        vm.save("faktur 12", 100000, "kas") { drafts = it }
        await { drafts.isNotEmpty() }
        // One SAK holds 25 KG, so a single sack puts 25 into the base Beras stock; Minyak goes 2 +
        // 2 = 4.
        assertEquals(25.0, runBlocking { repo.stockProductBySku("BR1") }!!.baseQty, 0.0)
        assertEquals(4.0, runBlocking { repo.stockProductBySku("MY1") }!!.baseQty, 0.0)

        screens.show { PurchaseListScreen(repo, {}) {} }
        rule.waitForText("Hutang")
        rule.onNodeWithText("CV Sumber Rejeki", substring = true).performClick()
        rule.waitForText("Minyak × 2 LTR", substring = true)
        rule.onNodeWithText("Bayar").performClick()
        rule.waitForText("Sisa hutang Rp 230.000")
        rule.onNodeWithText("Bayar").performClick()
        rule.waitForText("Lunas")

        val printer = TestPrinter()
        val app = ApplicationProvider.getApplicationContext<Application>()
        runBlocking { repo.savePrinter(printer.mac, "RPP02", 58) }
        pvm.printPurchaseOrder(app, "CV Sumber Rejeki", drafts).done()
        val sent = printer.sent()
        assertTrue(sent.contains("CV Sumber Rejeki") && sent.contains("Beras") && sent.contains("Minyak"))
    }
}

/*
 * Exercises the cashier view model directly, without a screen, over a repository seeded with three
 * products and an open shift for one cashier. The products are KOPI as PCS and a DUS of 10, GULA
 * per KG, and TEH per PCS. Actions that return a Job are waited on with done() before state is
 * read. await() pumps the main looper in 20 ms steps, because state updates arrive through
 * database flows and debounces. The tests cover scanning and search; quantity, unit and price
 * edits; cash, split and underpaid checkouts; vouchers; buy-X-get-Y and tebus promotions; held
 * drafts; and the free tier's daily sale limit.
 */
package net.lantalin.pos.ui.pos

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.testing.seededRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The cashier's view model over the real repository on an in-memory database. */
@RunWith(AndroidJUnit4::class)
class PosViewModelTest {
    private lateinit var repo: PosRepository
    private lateinit var vm: PosViewModel

    @Before
    fun setUp() {
        repo = seededRepo()
        val kasir = runBlocking {
            // Local helper for the seed. Each unit's fifth UnitLine value is half its price.
            fun unit(sku: String, u: String, isi: Double, price: Long) = UnitLine(sku, u, isi, price, price / 2)
            repo.saveProduct(ProductForm(null, "KOPI", "Minuman", 100.0,
                units = listOf(unit("K1", "PCS", 1.0, 5000), unit("K10", "DUS", 10.0, 45000)))).getOrThrow()
            repo.saveProduct(ProductForm(null, "GULA", "Sembako", 100.0, units = listOf(unit("G1", "KG", 1.0, 12000)))).getOrThrow()
            repo.saveProduct(ProductForm(null, "TEH", "Minuman", 100.0, units = listOf(unit("T1", "PCS", 1.0, 3000)))).getOrThrow()
            repo.addUser("Sari", "sari", "1234", "kasir", "S").getOrThrow()
            repo.usersForLogin().first().also { repo.openShift(it) }
        }
        vm = PosViewModel(repo)
        // The cashier is set by hand here, since no screen passes it in.
        vm.kasirId = kasir.id
        vm.kasirName = kasir.name
        // Also waits for the non-cash methods, because the split-payment test takes the first of
        // them.
        await { !it.loading && it.nonCashMethods.isNotEmpty() }
    }

    /** Runs the main looper (and its clock) until the state matches. */
    private fun await(cond: (PosUiState) -> Boolean): PosUiState {
        // Runs at most 400 rounds, each of 20 ms looper time plus a 5 ms real sleep so work on
        // other threads can progress. A state that never matches fails with its last value.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond(vm.state.value)) return vm.state.value
            Thread.sleep(5)
        }
        throw AssertionError("state never matched: ${vm.state.value}")
    }

    private fun done(job: Job) = await { job.isCompleted }

    private fun line(sku: String) = vm.state.value.lines.first { it.sku == sku }

    /**
     * Each scan waits for its own job, so repeated scans add up in order instead of racing.
     */
    private fun scan(sku: String, times: Int = 1) = repeat(times) { done(vm.scanToCart(sku)) }

    private fun pay(vararg splits: PaymentSplit) = done(vm.checkout(splits.toList()))

    @Test
    fun productsAreAddedByScanCodeAndBySearch() {
        scan("K1")
        // rawLines holds the cart lines as stored. lines can also carry derived lines, such as the
        // bonus line in the buy-X-get-Y test.
        assertEquals(1.0, await { it.rawLines.isNotEmpty() }.rawLines.single { it.sku == "K1" }.qty, 0.0)
        scan("NOPE")
        // An unknown code adds nothing and sets this message.
        assertEquals("Barcode NOPE tidak ditemukan", vm.state.value.message)

        vm.onKeyword("gula")
        val row = await { it.results.isNotEmpty() }.results.single()
        done(vm.chooseFromSearch(row))
        val s = await { st -> st.lines.any { it.sku == "G1" } }
        assertEquals("G1", s.focusSku)
        // KOPI 5000 plus GULA 12000 gives 17000. The product chosen from search becomes the
        // focused line.
        assertEquals(17000, s.totals.grandTotal)
    }

    @Test
    fun qtyUnitAndPriceChangeAndOnlyAnOwnerEditsThePrice() {
        scan("K1")
        // qtyDelta takes a line and a signed step, so +1 turns qty 1 into 2.
        done(vm.qtyDelta(await { it.lines.isNotEmpty() }.lines.single(), 1.0))
        assertEquals(2.0, await { it.lines.single().qty == 2.0 }.lines.single().qty, 0.0)
        vm.openQtyEditor(line("K1"))
        // The quantity editor sets the value outright, here 5, instead of stepping.
        done(vm.applyQtyEditor(5.0))
        await { it.lines.single().qty == 5.0 }

        done(vm.openUnitPicker(line("K1")))
        val dus = vm.state.value.unitOptions.single { it.sku == "K10" }
        // Switching the line to the DUS unit keeps qty 5 and prices it at 45000 each: 5 × 45000 =
        // 225000.
        done(vm.chooseUnit(dus))
        val s = await { it.lines.singleOrNull()?.sku == "K10" }
        assertEquals(225000, s.totals.grandTotal)

        vm.openPriceEditor(line("K10"))
        // With isOwner not set, the price editor stays closed.
        assertEquals(PosSheet.NONE, vm.state.value.sheet)
        vm.isOwner = true
        vm.openPriceEditor(line("K10"))
        assertEquals(PosSheet.PRICE, vm.state.value.sheet)
        done(vm.applyPriceEditor(40000))
        // An owner price of 40000 on 5 DUS gives 200000.
        assertEquals(200000, await { it.lines.single().price == 40000L }.totals.grandTotal)
    }

    @Test
    fun cashCheckoutGivesChangeAndTheReceipt() {
        scan("K1", 2)
        await { it.lines.singleOrNull()?.qty == 2.0 }
        pay(PaymentSplit("CASH", 20000))
        val order = await { it.receipt != null }.receipt!!.order
        // 2 × 5000 makes a 10000 bill; paying 20000 leaves 10000 change. The cart is emptied after
        // the sale.
        assertEquals(10000, order.grandTotal)
        assertEquals(10000, order.changeAmount)
        assertTrue(await { it.lines.isEmpty() }.lines.isEmpty())
    }

    @Test
    fun cashAndNonCashSplitAndNonCashAboveTheBillIsRefused() {
        scan("G1")
        await { it.lines.isNotEmpty() }
        val qris = vm.state.value.nonCashMethods.first()
        pay(PaymentSplit("NON_TUNAI", 20000, qris.id, qris.name))
        // A non-cash amount of 20000 against a 12000 bill is refused.
        assertEquals("Pembayaran non tunai melebihi total tagihan", vm.state.value.message)
        // 5000 cash plus 7000 non-cash covers the 12000 bill exactly, so no debt remains. The
        // payments are stored in the order they were given.
        pay(PaymentSplit("CASH", 5000), PaymentSplit("NON_TUNAI", 7000, qris.id, qris.name))
        val r = await { it.receipt != null }.receipt!!
        assertEquals(listOf("CASH" to 5000L, "NON_TUNAI" to 7000L), r.payments.map { it.paymentType to it.amount })
        assertEquals(0, r.order.debtAfter)
    }

    @Test
    fun underpaymentNeedsACustomerAndBecomesTheirDebt() {
        scan("G1")
        await { it.lines.isNotEmpty() }
        pay(PaymentSplit("CASH", 5000))
        // Paying 5000 of 12000 without a customer is refused, and no receipt is made.
        assertEquals("Pembayaran kurang, pilih customer dulu supaya hutang tercatat", vm.state.value.message)
        assertNull(vm.state.value.receipt)

        done(vm.addCustomer("BUDI", "0811", ""))
        val id = await { it.customerId != null }.customerId
        pay(PaymentSplit("CASH", 5000))
        // With the newly added customer selected, the 7000 shortfall becomes the order's debt and
        // also the customer's.
        assertEquals(7000, await { it.receipt != null }.receipt!!.order.debtAfter)
        assertEquals(7000, runBlocking { repo.customerDebt(id) })
        // The customer selection is cleared after the sale.
        assertNull(vm.state.value.customerId)
    }

    @Test
    fun aKnownVoucherAppliesAndAnUnknownOneIsRefused() {
        runBlocking { repo.saveVoucher(null, "hemat", 2000).getOrThrow() }
        scan("G1")
        val v = await { it.vouchers.isNotEmpty() && it.lines.isNotEmpty() }.vouchers.single()
        vm.applyVoucher("NOPE")
        assertNull(vm.state.value.voucherLabel)
        // An unknown voucher id sets no label and leaves the total at the full 12000.
        assertEquals(12000, vm.state.value.totals.grandTotal)
        vm.applyVoucher(v.id)
        assertEquals("HEMAT", vm.state.value.voucherLabel)
        // The saved code shows upper-cased and takes 2000 off: 12000 − 2000 = 10000.
        assertEquals(10000, vm.state.value.totals.grandTotal)
    }

    @Test
    fun buyXGetYAddsItsBonusLine() {
        val today = Fmt.today()
        // A promo valid only today, for the umum group: buying 2 K1 earns 1 T1. refreshPrefs
        // reloads it into the view model.
        runBlocking { repo.saveBxgy(null, "Beli 2 gratis teh", today, today, listOf("umum"), "K1", 2.0, "T1", 1.0).getOrThrow() }
        done(vm.refreshPrefs())
        scan("K1", 5)
        // 5 K1 earn floor(5/2) = 2 T1, which appear only in lines. The total is 5 × 5000 = 25000,
        // so the bonus adds nothing.
        val bonus = await { s -> s.rawLines.singleOrNull()?.qty == 5.0 }.lines.single { it.isBonus() }
        assertEquals("T1" to 2.0, bonus.sku to bonus.qty)
        assertEquals(25000, vm.state.value.totals.grandTotal)
    }

    @Test
    fun aTebusOfferIsAddedUpToItsCapAndItsQtyStaysInTheCart() {
        val today = Fmt.today()
        runBlocking { repo.saveTebus(null, "Tebus teh", today, today, listOf("umum"), listOf("K1"), "T1", 1000, 2.0).getOrThrow() }
        done(vm.refreshPrefs())
        scan("K1")
        val offer = await { it.eligibleTebus.isNotEmpty() }.eligibleTebus.single()
        // Three adds against a cap of 2 leave the tebus line at qty 2.
        repeat(3) { vm.addTebus(offer.id) }
        val tebus = vm.state.value.lines.single { it.isTebus() }
        assertEquals(2.0, tebus.qty, 0.0)
        // 5000 for K1 plus 2 × 1000 at the tebus price gives 7000.
        assertEquals(7000, vm.state.value.totals.grandTotal)
        done(vm.qtyDelta(tebus, -1.0))
        // Stepping the tebus line down keeps it in the cart at qty 1.
        assertEquals(1.0, vm.state.value.lines.single { it.isTebus() }.qty, 0.0)
    }

    @Test
    fun aDraftIsHeldAndRestoredAndAnotherDeleted() {
        scan("K1")
        await { it.lines.isNotEmpty() }
        done(vm.saveDraft())
        scan("G1")
        await { it.lines.singleOrNull()?.sku == "G1" }
        done(vm.saveDraft())
        // Each saved draft clears the cart. The two drafts are told apart by their totals, 12000
        // and 5000.
        val drafts = await { it.drafts.size == 2 && it.lines.isEmpty() }.drafts
        done(vm.deleteDraft(drafts.single { it.total == 12000L }))
        await { it.drafts.size == 1 }
        // Restoring a draft removes it from the list and puts its line back in the cart.
        done(vm.restoreDraft(drafts.single { it.total == 5000L }))
        val s = await { it.drafts.isEmpty() && it.lines.isNotEmpty() }
        assertEquals("K1", s.lines.single().sku)
    }

    @Test
    fun theSixteenthSaleOfTheDayIsRefusedOnTheFreeTier() {
        // The first fifteen sales succeed, and each receipt is dismissed so the next sale starts
        // on an empty cart. The sixteenth (it == 15) is refused.
        repeat(16) {
            scan("T1")
            await { it.lines.isNotEmpty() }
            pay(PaymentSplit("CASH", 3000))
            if (it < 15) { await { s -> s.receipt != null }; vm.dismissReceipt(); await { s -> s.lines.isEmpty() } }
        }
        assertNull(vm.state.value.receipt)
        assertTrue(vm.state.value.message!!.startsWith("Versi gratis maksimal 15 transaksi/hari"))
        // The refused sale leaves its line in the cart.
        assertEquals(1, vm.state.value.lines.size)
    }
}

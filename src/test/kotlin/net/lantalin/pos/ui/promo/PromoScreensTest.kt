/*
 * Drives each promotion's list and form through the shared promo() script. Each promotion's effect
 * is then checked through repository queries such as productBySku and the active-promo lookups.
 * The voucher and loyalty screens are checked through a sale made by sell(). The repository is
 * seeded with KOPI (K1, 5000) and TEH (T1, 3000) in PCS when the test instance is built. q() runs
 * a repository suspend member blocking, so the checks can also be polled inside waitUntil.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The promo, voucher and loyalty screens on the real view model and repository; prices through the repository. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h2400dp")
class PromoScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo: PosRepository = seededRepo().also {
        runBlocking {
            it.saveProduct(ProductForm(null, "KOPI", "Minuman", 100.0, units = listOf(UnitLine("K1", "PCS", 1.0, 5000, 2500)))).getOrThrow()
            it.saveProduct(ProductForm(null, "TEH", "Minuman", 100.0, units = listOf(UnitLine("T1", "PCS", 1.0, 3000, 1500)))).getOrThrow()
        }
    }
    /**
     * Promotions that take dates are queried for today, matching what the forms save when left
     * unchanged.
     */
    private val today = Fmt.today()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    /**
     * Opens a product picker and waits for the product to be listed before clicking it. Matching
     * by substring finds the product's row even when its text holds more than the name.
     */
    private fun pick(opener: String, product: String) {
        click(opener)
        rule.waitForText(product, substring = true)
        rule.onNodeWithText(product, substring = true).performClick()
    }
    private fun <T> q(block: suspend PosRepository.() -> T) = runBlocking { repo.block() }

    /**
     * A promo's list and form as the router switches them: an empty name is refused once (nothing
     * saved), then [fill] completes the form, the promo shows in its list and [priced] holds; switched
     * off in the list, [priced] no longer holds.
     */
    private fun promo(
        list: @Composable (onAdd: () -> Unit) -> Unit, form: @Composable (onDone: () -> Unit) -> Unit,
        saved: () -> Int, fill: () -> Unit, priced: () -> Boolean,
    ) {
        // False shows the list; saving or leaving the form sets it back to false.
        var onForm by mutableStateOf(false)
        screens.show { if (onForm) form { onForm = false } else list { onForm = true } }
        rule.onNodeWithContentDescription("Tambah").performClick()
        click("Simpan")
        rule.waitForText("Nama promo wajib diisi")
        // The refused save must store nothing.
        assertEquals(0, saved())
        type("Nama promo", "Promo Uji")
        // The Umum option is chosen, and the checks below query the umum group.
        click("Umum")
        fill()
        // The refusal's snackbar lies over the save button until it goes.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Nama promo wajib diisi").fetchSemanticsNodes().isEmpty() }
        // Waits until the refusal's snackbar is gone, because it covers the save button.
        click("Simpan")
        // A toggle appears only once the list is back with the saved promo.
        rule.waitUntil(30_000) { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Promo Uji").assertExists()
        assertTrue(priced())
        // Switching the promo off must make the priced check fail. It is polled, because the
        // change reaches the repository asynchronously.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(30_000) { !priced() }
    }

    /**
     * A discount of 1000 on KOPI shows as the diskon of K1's umum price.
     */
    @Test
    fun aDirectDiscountLowersTheProductPrice() = promo(
        { PromoDiskonLangsungScreen(repo, {}, onAdd = it, onEdit = {}) }, { PromoDiskonLangsungFormScreen(repo, null, it, it) },
        { q { directDiscountsFlow().first().size } },
        { pick("+ Pilih produk", "KOPI"); type("Potongan (Rp)", "1000") },
    ) { q { productBySku("K1", "umum")!!.diskon } == 1000L }

    /**
     * From qty 3, 2000 off: 2 pieces worth 10000 get nothing, and 3 pieces worth 15000 get 2000.
     */
    @Test
    fun aQtyDiscountCutsFromItsQuantity() = promo(
        { PromoDiskonQtyScreen(repo, "Diskon By Qty", false, {}, onAdd = it, onEdit = {}) },
        { PromoDiskonQtyFormScreen(repo, null, false, it, it) },
        { q { qtyDiscountsFlow().first().size } },
        { pick("+ Pilih produk", "KOPI"); type("Dari qty", "3"); type("Potongan Rp", "2000") },
    ) {
        val p = q { activeQtyPromos("umum", today) }.singleOrNull()
        p != null && p.amount(2.0, 10000) == 0L && p.amount(3.0, 15000) == 2000L
    }

    @Test
    fun aTieredDiscountCutsFromTheSpendAndIsListedApart() {
        // A state, so the same list screen can later be switched to its non-tiered view.
        var tiered by mutableStateOf(true)
        promo(
            { PromoDiskonQtyScreen(repo, "Diskon", tiered, {}, onAdd = it, onEdit = {}) },
            { PromoDiskonQtyFormScreen(repo, null, true, it, it) },
            { q { qtyDiscountsFlow().first().size } },
            {
                // Set to percent, from a spend of 10000 with 10% off, a spend of 10000 gives 1000.
                pick("+ Pilih produk", "KOPI"); click("Persen (%)")
                type("Dari belanja", "10000"); type("Potongan %", "10")
            },
        ) { q { activeQtyPromos("umum", today) }.singleOrNull()?.amount(2.0, 10000) == 1000L }
        // The non-tiered view of the list no longer shows the tiered promo saved above.
        tiered = false
        rule.waitForIdle()
        rule.onNodeWithText("Promo Uji").assertDoesNotExist()
    }

    @Test
    fun buyXGetYGivesItsReward() = promo(
        { PromoBxgyScreen(repo, {}, onAdd = it, onEdit = {}) }, { PromoBxgyFormScreen(repo, null, it, it) },
        { q { bxgyFlow().first().size } },
        {
            pick("Produk syarat (dibeli)", "KOPI")
            // performTextReplacement overwrites whatever the field holds, while type() appends.
            rule.onNodeWithText("Beli minimal (kg / jumlah)").performTextReplacement("2")
            pick("Produk hadiah (gratis)", "TEH")
        },
    ) { q { activeBxgyPromos("umum") }.singleOrNull()?.let { Triple(it.triggerSku, it.buyQty, it.rewardSku) } == Triple("K1", 2.0, "T1") }

    /**
     * The saved offer must have K1 as its only trigger SKU and 1000 as its price.
     */
    @Test
    fun aTebusOfferSellsItsProductAtTheSetPrice() = promo(
        { PromoTebusScreen(repo, {}, onAdd = it, onEdit = {}) }, { PromoTebusFormScreen(repo, null, it, it) },
        { q { tebusFlow().first().size } },
        { pick("+ Produk syarat", "KOPI"); pick("Produk tebus", "TEH"); type("Harga tebus", "1000") },
    ) { q { activeTebusOffers("umum", today) }.singleOrNull()?.let { it.triggerSkus to it.tebusPrice } == setOf("K1") to 1000L }

    /** Sells [sku] once (to [customerId]) with [voucherId] taking its amount off. */
    private fun sell(sku: String, customerId: String? = null, voucherId: String? = null, voucher: Long = 0) = q {
        // Adds one unit at the umum price to the repository's cart. The cart lines are priced with
        // the voucher amount taken off, then checked out paying exactly the grand total in cash,
        // so no change or debt arises.
        addToCart(productBySku(sku, "umum")!!, 1.0, "", 0L)
        val lines = cartFlow().first()
        val totals = Pricing.compute(lines.map { Pricing.Line(it.sku, it.name, it.unit, it.isi, it.qty, it.price, it.diskon) }, 0L, voucher)
        checkout(lines, totals, listOf(PaymentSplit("CASH", totals.grandTotal)), customerId, "Budi", "umum", null, null, "Sari", voucherId = voucherId)
    }

    /**
     * The voucher form is a Dialog with text fields, which never lets Compose idle under Robolectric,
     * so the voucher is saved through the repository member its save button calls.
     */
    @Test
    fun aVoucherIsListedCountedWhenASaleUsesItAndDeleted() {
        // The padded lower-case code is listed as HEMAT, trimmed and upper-cased, with a use limit
        // of 5.
        q { saveVoucher(null, " hemat ", 2000, 5).getOrThrow() }
        screens.show { VoucherScreen(repo) {} }
        rule.waitForText("HEMAT")
        val v = q { vouchersFlow().first() }.single()
        // K1 at 5000, less the voucher's 2000, leaves 3000.
        assertEquals(3000L, sell("K1", voucherId = v.id, voucher = v.amount).order.grandTotal)
        // The list updates to one use out of the limit of 5.
        rule.waitForText("1/5 dipakai", substring = true)
        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.onNode(hasText("Hapus") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("Belum ada voucher")
    }

    @Test
    fun loyaltySettingsDecideThePointsASaleEarns() {
        // Budi is created before the screen opens, so the sale below can earn him points.
        val budi = q { addCustomer("Budi", null, null, "umum") }
        screens.show { LoyaltyScreen(repo) {} }
        // Waits until the loaded settings show 1.000 before any field is changed.
        rule.waitForText("1.000")
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Rp per 1 poin").performTextReplacement("500")
        click("Simpan")
        // The save is polled in the repository, so the sale only runs once the new rate is stored.
        rule.waitFor { q { loyaltyConfig() }.earnPer == 500L }
        sell("K1", budi.id)
        // One point per 500 spent: a 5000 sale earns 10 points.
        assertEquals(10L, q { customer(budi.id)!!.points })
    }
}

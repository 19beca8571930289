/*
 * Returns one Kopi from a finished sale through the return form and checks the stock and the
 * return list. The sale is checked out from hand-built cart lines with totals given directly, so
 * the form has an invoice with 3 Kopi and 1 Gula to pick from. The test also checks that saving
 * without a reason is refused and that tapping save twice records only one return.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A sale's item goes back through the return form; stock rises and the return is listed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1000dp")
class ReturScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    @Test fun oneItemOfASaleIsReturnedAndListed() {
        val repo = seededRepo()
        val invoice = runBlocking {
            repo.saveProduct(ProductForm(null, "Kopi", "Minuman", 10.0, units = listOf(UnitLine("K1", "PCS", 1.0, 5000, 3000)))).getOrThrow()
            repo.saveProduct(ProductForm(null, "Gula", "Sembako", 10.0, units = listOf(UnitLine("G1", "KG", 1.0, 12000, 9000)))).getOrThrow()
            // 3 × 5.000 + 1 × 12.000 = 27.000, matching the total and the cash paid that are
            // passed to checkout.
            val lines = listOf(CartLineEntity("1", sku = "K1", name = "Kopi", unit = "PCS", isi = 1.0, qty = 3.0, price = 5000),
                CartLineEntity("2", sku = "G1", name = "Gula", unit = "KG", isi = 1.0, qty = 1.0, price = 12000))
            repo.checkout(lines, Pricing.Totals(27000, 0, 0, 0, 0, 0, 0, null, 27000), listOf(PaymentSplit("CASH", 27000)),
                null, null, null, null, null, "Sari").order.invoiceNo
        }
        var saved = false
        screens.show { ReturFormScreen(repo, {}) { saved = true } }
        rule.waitForText(invoice)
        rule.onNodeWithText(invoice).performClick()
        // All 3 Kopi sold can still be returned.
        rule.waitForText("Sisa 3", substring = true)
        // The first + sets Kopi's return quantity to 1.
        rule.onAllNodesWithText("+")[0].performClick()
        rule.onNodeWithText("Simpan Retur").performClick()
        // Saving without a reason is refused with this prompt.
        rule.waitForText("Isi alasan retur")
        rule.onNodeWithText("Alasan retur").performTextInput("Kemasan rusak")
        // a second tap while the save runs records nothing more
        repeat(2) { rule.onNodeWithText("Simpan Retur").performClick() }
        rule.waitUntil(30_000) { saved }
        // 10 stocked − 3 sold + 1 returned = 8; a second recorded return would have given 9.
        assertEquals(8.0, runBlocking { repo.stockProductBySku("K1") }!!.baseQty, 0.0)
        // The return leaves Gula untouched: 10 − 1 = 9.
        assertEquals(9.0, runBlocking { repo.stockProductBySku("G1") }!!.baseQty, 0.0)

        screens.show { ReturListScreen(repo, {}) {} }
        rule.waitForText("Uang Kembali", substring = true)
        // The return is listed at 1 × 5.000.
        rule.onNodeWithText("- Rp 5.000").performClick()
        rule.waitForText("Kopi × 1 PCS", substring = true)
        rule.onNodeWithText("Total Rp 5.000").assertExists()
    }
}

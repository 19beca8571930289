/*
 * Tests customers, customer groups and receivables on a seeded in-memory repository. budiBuysTwo
 * builds a sale without the UI: it saves a product with one unit and customer Budi in a group,
 * then adds two of the unit at that group's price. It prices the cart with Pricing.compute and
 * checks out with one cash payment. Where a save completes asynchronously, the screens' effects
 * are checked by polling repository reads with waitFor.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.field
import net.lantalin.pos.testing.inDialog
import net.lantalin.pos.testing.waitForNoDialog
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Customers, customer groups and receivables through their screens on the real repository. */
@RunWith(AndroidJUnit4::class)
class CustomerScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo: PosRepository = seededRepo()

    /**
     * single throws unless the search returns exactly one customer, so every caller expects Budi
     * to be the only match.
     */
    private fun customer(name: String) = runBlocking { repo.customersFlow(name).first() }.single()

    /** A new customer "Budi" of [teamId] buys two of [unit] (at the group's price) paying [paid] in cash. */
    private fun budiBuysTwo(teamId: String, unit: UnitLine, paid: Long) = runBlocking {
        repo.saveProduct(ProductForm(null, "KOPI", "Minuman", 10.0, units = listOf(unit))).getOrThrow()
        repo.saveCustomer(null, "Budi", null, null, teamId).getOrThrow()
        val c = customer("Budi")
        // Passing the customer's group makes productBySku return the product at that group's
        // price. The !! fails at once if the SKU is unknown.
        repo.addToCart(repo.productBySku(unit.sku!!, c.teamId)!!, 2.0, "", 0L)
        val lines = repo.cartFlow().first()
        // Totals come from the cart lines exactly as stored, so checkout receives matching
        // quantities, prices and discounts.
        val totals = Pricing.compute(lines.map { Pricing.Line(it.sku, it.name, it.unit, it.isi, it.qty, it.price, it.diskon) })
        // Returns the customer and the saved order. A cash payment below the total leaves the rest
        // owed, as the receivables test relies on.
        c to repo.checkout(lines, totals, listOf(PaymentSplit("CASH", paid)), c.id, c.name, c.teamId, null, null, "Sari").order
    }

    @Test fun aCustomerWithoutANameIsRefusedThenAddedEditedAndToppedUp() {
        screens.show { CustomersScreen(repo) {} }
        rule.onNodeWithText("+ Tambah Pelanggan").performClick()
        // Saving with an empty name is refused.
        rule.inDialog("Simpan").performClick()
        rule.waitForText("Nama pelanggan wajib diisi")

        rule.field("Nama").performTextInput("Budi")
        rule.field("No. HP").performTextInput("0812")
        // Picks the Grosir group, stored under the id grosir, as checked below.
        rule.inDialog("Grosir").performClick()
        rule.inDialog("Simpan").performClick()
        rule.waitForText("0812 · Grosir")

        rule.onNodeWithText("Cari pelanggan").performTextInput("bud")
        // Searching bud leaves exactly one Edit button, so the click is unambiguous.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Edit").fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText("Edit").performClick()
        rule.field("Nama").performTextClearance()
        rule.field("Nama").performTextInput("Budi Santoso")
        rule.inDialog("Simpan").performClick()
        rule.waitForNoDialog()
        rule.waitForText("Budi Santoso")
        // The rename keeps the group; the search for Budi still finds the single row, now named
        // Budi Santoso.
        assertEquals("grosir", customer("Budi").teamId)

        rule.onNodeWithText("Isi Saldo").performClick()
        // Submitting the top-up dialog with no amount gives the zero-amount message.
        rule.inDialog("Isi Saldo").performClick()
        rule.waitForText("Nominal harus lebih dari 0")
        rule.field("Nominal isi saldo").performTextInput("50000")
        rule.inDialog("Isi Saldo").performClick()
        // Polled because the top-up completes asynchronously; the balance must be exactly 50_000.
        rule.waitFor { customer("Budi").saldo == 50_000L }
    }

    @Test fun aGroupWithItsOwnPriceChangesItsMembersPriceInASale() {
        screens.show { CustomerGroupsScreen(repo) {} }
        rule.onNodeWithText("Tambah Kelompok").performClick()
        rule.field("Nama Kelompok").performTextInput("Reseller")
        rule.inDialog("Simpan").performClick()
        rule.waitFor { runBlocking { repo.teams() }.any { it.name == "Reseller" } }
        // single also fails if the name was saved twice.
        val team = runBlocking { repo.teams() }.single { it.name == "Reseller" }

        // K1 is 5000 by default, but the map gives Reseller members 4000. Two units make 8000
        // instead of 10000, paid in full.
        val sale = budiBuysTwo(team.id, UnitLine("K1", "PCS", 1.0, 5000, 3000, mapOf(team.id to 4000L)), 8000).second
        assertEquals(8000L, sale.grandTotal)

        // A group that still has customers is not deleted.
        rule.onNode(hasContentDescription("Hapus") and hasAnyAncestor(hasText("Reseller"))).performClick()
        rule.inDialog("Hapus").performClick()
        // Budi is still in Reseller, so deletion is refused and the group stays listed.
        rule.waitForText("Masih ada pelanggan di kelompok ini")
        rule.onNodeWithText("Reseller").assertExists()
    }

    @Test fun payingPartOfADebtLowersItOnTheReceivablesList() {
        // Two of G1 at 12000 make 24000. Paying 4000 in cash leaves 20000 owed, the amount the
        // list shows.
        val budi = budiBuysTwo("umum", UnitLine("G1", "KG", 1.0, 12000, 9000), 4000).first
        screens.show { ReceivableScreen(repo) {} }
        rule.waitForText("Piutang: Rp 20.000")
        rule.onNodeWithText("Bayar").performClick()
        // Typed with a thousands dot; the totals below show it counts as 5000.
        rule.field("Jumlah bayar").performTextInput("5.000")
        rule.inDialog("Simpan").performClick()
        rule.waitForText("Piutang: Rp 15.000")
        rule.waitForText("Total piutang: Rp 15.000")
        // 20000 minus 5000 gives 15000, on screen and in customerDebt.
        assertEquals(15_000L, runBlocking { repo.customerDebt(budi.id) })
    }
}

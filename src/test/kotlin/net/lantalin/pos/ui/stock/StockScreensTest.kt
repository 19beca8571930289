/*
 * Exercises the stock list, stock card, opname, opname history and low-stock screens against a
 * repository from seededRepo. The Compose state `screen` chooses what `show()` renders. Changing
 * it partway through a test recomposes the same host into another screen, so data saved on one
 * screen is checked on the next. Products are created directly through the repository. The screens
 * that take a user get "u1" and "Sari", and those values later appear in movement and opname
 * records.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Stock screens on the real view model and repository, switched as the router does. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h1600dp")
class StockScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo: PosRepository = seededRepo()
    /**
     * This is Compose state, so assigning it after `show()` triggers recomposition. The empty
     * default matches no case and falls through to the low-stock screen.
     */
    private var screen by mutableStateOf("")

    /**
     * Saves a product in the Sembako category with one KG unit line under the given SKU.
     * getOrThrow fails the test if the save fails, and the product is read back by SKU so the
     * caller gets its id.
     */
    private fun product(name: String, sku: String, qty: Double, min: Double = 0.0) = runBlocking {
        repo.saveProduct(ProductForm(null, name, "Sembako", qty, min, listOf(UnitLine(sku, "KG", 1.0, 10000, 8000)))).getOrThrow()
        repo.stockProductBySku(sku)!!
    }

    /**
     * Each test calls this once. Later screen switches come only from assigning `screen`.
     */
    private fun show() = screens.show {
        when (screen) {
            "stok" -> StokProdukScreen(repo, "u1", "Sari") {}
            "kartu" -> KartuStokScreen(repo, "u1", "Sari") {}
            "opname" -> StockOpnameScreen(repo, "u1", "Sari") {}
            "riwayat" -> RiwayatOpnameScreen(repo) {}
            else -> StokMenipisScreen(repo) {}
        }
    }

    /**
     * Adds 5 KG to a product holding 10, so the list shows 15. The stock card must then show the
     * +5 PENERIMAAN line as "10 → 15 KG", and the repository must record the single movement under
     * user "u1".
     */
    @Test fun anAdjustmentIsListedOnTheStockCardWithItsUser() {
        val beras = product("Beras", "BR1", 10.0)
        // The screen is set before `show()` so that the first composition is already the stock
        // list.
        screen = "stok"; show()
        rule.waitForText("Sesuaikan")
        rule.onNodeWithText("Sesuaikan").performClick()
        rule.onNodeWithText("Jumlah (KG)").performTextInput("5")
        rule.onNodeWithText("Catatan").performTextInput("Terima gudang")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForText("Sembako · stok 15 KG")

        screen = "kartu"
        rule.waitForText("Beras")
        rule.onNodeWithText("Beras").performClick()
        rule.waitForText("+5")
        rule.onNodeWithText("PENERIMAAN").assertExists()
        rule.onNodeWithText("10 → 15 KG").assertExists()
        assertEquals("u1", runBlocking { repo.movementsFlow(beras.id).first() }.single().userId)
    }

    /**
     * Counting 10 KG when 10 KG is on hand must be refused with "Tidak ada perubahan stok".
     * Counting 7 gives a difference of 7 − 10 = −3, which is saved, sets the stock to 7, and
     * appears in the history under PIC Budi and user Sari.
     */
    @Test fun anOpnameWithoutDifferenceIsRefusedAndADifferenceIsSavedToTheHistory() {
        val beras = product("Beras", "BR1", 10.0)
        screen = "opname"; show()
        rule.onNodeWithText("PIC (penanggung jawab)").performTextInput("Budi")
        rule.waitForText("Fisik (KG)")
        rule.onNodeWithText("Fisik (KG)").performTextInput("10")
        rule.onNodeWithText("Tinjau Opname (1)").performClick()
        rule.onNodeWithText("Simpan Opname").performClick()
        rule.waitForText("Tidak ada perubahan stok")
        rule.onNodeWithText("Batal").performClick()
        // The snackbar covers the bottom button until it goes.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Tidak ada perubahan stok").fetchSemanticsNodes().isEmpty() }

        // The field still holds "10", so it is cleared before typing; otherwise the input would
        // read "107".
        rule.onNodeWithText("Fisik (KG)").performTextClearance()
        rule.onNodeWithText("Fisik (KG)").performTextInput("7")
        rule.onNodeWithText("Tinjau Opname (1)").performClick()
        rule.waitForText("selisih -3 KG", substring = true)
        rule.onNodeWithText("Simpan Opname").performClick()
        rule.waitForText("Opname disimpan: 1 produk disesuaikan")
        assertEquals(7.0, runBlocking { repo.stockProductBySku("BR1") }!!.baseQty, 0.0)

        screen = "riwayat"
        rule.waitForText("PIC: Budi · oleh Sari · 1 produk", substring = true)
        rule.onNodeWithText("PIC: Budi · oleh Sari · 1 produk", substring = true).performClick()
        rule.waitForText("Beras: 10 → 7 (selisih -3)")
        // Takes the first emission of the opname list, requires exactly one opname, and checks
        // that its single item is the Beras product.
        assertEquals(beras.id, runBlocking { repo.opnameItems(repo.opnamesFlow().first().single().id) }.single().productId)
    }

    /**
     * Gula at 2 is under its minimum of 5 and Teh at 20 is not, so only Gula is listed and the
     * count reads 1. `screen` is left empty, which shows the low-stock screen.
     */
    @Test fun lowStockListsAProductUnderItsMinimumOnly() {
        product("Gula", "GL1", 2.0, 5.0)
        product("Teh", "TH1", 20.0, 5.0)
        show()
        rule.waitForText("1 produk perlu direstok")
        rule.onNodeWithText("Gula").assertExists()
        rule.onNodeWithText("Teh").assertDoesNotExist()
    }
}

/*
 * Drives the purchase cart screen under Robolectric from an empty cart to a saved, printed
 * purchase. It seeds two products and a test printer, adds a supplier, adds each product through
 * the search dialog, raises one line's quantity and pays. It then checks stock, the text sent to
 * the printer and the purchase list. Each step waits through `until`, which keeps advancing the
 * main looper, because search results, saves and the print toast only appear after looper work
 * runs; `seen` matches by substring and is true for one match or many.
 */
package net.lantalin.pos.ui.purchase

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A purchase entered on the screen: supplier, two products, stock in, order to the printer, history. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1000dp")
class PurchasePosScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    /** Waits while running the main looper's clock (the search waits 200 ms before it asks). */
    private fun until(cond: () -> Boolean) = rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); cond() }
    private fun seen(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test fun twoItemsBoughtFromASupplierRaiseStockAndTheOrderReachesThePrinter() {
        val repo = seededRepo()
        val printer = TestPrinter()
        runBlocking {
            // Minyak starts with 2 in stock and Gula with 0, so buying 2 LTR and 1 KG leaves 4 and
            // 1, as checked after saving.
            repo.saveProduct(ProductForm(null, "Minyak", "Sembako", 2.0, units = listOf(UnitLine("MY1", "LTR", 1.0, 18000, 15000)))).getOrThrow()
            repo.saveProduct(ProductForm(null, "Gula", "Sembako", 0.0, units = listOf(UnitLine("G1", "KG", 1.0, 12000, 9000)))).getOrThrow()
            repo.savePrinter(printer.mac, "RPP02", 58)
        }
        var saved = false
        screens.show { PurchasePosScreen(repo, {}) { saved = true } }
        // Before a supplier and any line exist, Bayar is disabled.
        rule.onNodeWithText("Bayar").assertIsNotEnabled()

        rule.onNodeWithText("Pilih Supplier").performClick()
        rule.onNodeWithText("Tambah Supplier").performClick()
        rule.onNodeWithText("Nama supplier").performTextInput("CV Sumber Rejeki")
        rule.onNodeWithText("Simpan Supplier").performClick()
        until { seen("CV Sumber Rejeki") }
        listOf("Minyak", "Gula").forEachIndexed { i, name ->
            rule.onNodeWithText("Cari produk (Spasi)").performClick()
            // Typing the lowercase name and then waiting for the capitalised one shows that the
            // search matches regardless of case.
            rule.onNode(hasSetTextAction()).performTextReplacement(name.lowercase())
            until { seen(name) }
            rule.onAllNodesWithText(name)[0].performClick()
            // The cart's row count goes to 1 and then 2, so each product has landed as its own
            // line before the dialog is closed.
            until { seen("${i + 1} baris") }
            rule.onNodeWithContentDescription("Tutup").performClick()
            until { !seen("Cari Produk") }
        }
        // The first + belongs to Minyak and takes it to 2 LTR: 2 × 15.000 + 1 × 9.000 = 39.000.
        rule.onAllNodesWithText("+")[0].performClick()
        until { seen("Rp 39.000") }
        rule.onNodeWithText("Bayar").performClick()
        rule.onNodeWithText("Simpan Pembelian").performClick()
        until { seen("Pembelian tersimpan") }
        assertEquals(4.0, runBlocking { repo.stockProductBySku("MY1") }!!.baseQty, 0.0)
        assertEquals(1.0, runBlocking { repo.stockProductBySku("G1") }!!.baseQty, 0.0)

        rule.onNodeWithText("Cetak ke Printer").performClick()
        // Printing success shows only as a toast, so the wait reads the latest toast text.
        until { ShadowToast.getTextOfLatestToast() == "Pesanan tercetak" }
        val sent = printer.sent()
        assertTrue(sent.contains("CV Sumber Rejeki") && sent.contains("Minyak") && sent.contains("Gula"))
        rule.onNodeWithText("Selesai").performClick()
        assertTrue(saved)

        screens.show { PurchaseListScreen(repo, {}) {} }
        until { seen("Lunas") }
        rule.onNodeWithText("Rp 39.000").assertExists()
    }
}

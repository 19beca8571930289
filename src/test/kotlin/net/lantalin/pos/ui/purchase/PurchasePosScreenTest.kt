package net.lantalin.pos.ui.purchase

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A purchase entered on the screen: supplier, two products, stock in, order to the printer, history. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1000dp")
class PurchasePosScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    @Test fun twoItemsBoughtFromASupplierRaiseStockAndTheOrderReachesThePrinter() {
        val repo = seededRepo()
        val printer = TestPrinter()
        runBlocking {
            repo.saveProduct(ProductForm(null, "Minyak", "Sembako", 2.0, units = listOf(UnitLine("MY1", "LTR", 1.0, 18000, 15000)))).getOrThrow()
            repo.saveProduct(ProductForm(null, "Gula", "Sembako", 0.0, units = listOf(UnitLine("G1", "KG", 1.0, 12000, 9000)))).getOrThrow()
            repo.savePrinter(printer.mac, "RPP02", 58)
        }
        var saved = false
        screens.show { PurchasePosScreen(repo, {}) { saved = true } }
        rule.onNodeWithText("Bayar").assertIsNotEnabled()

        rule.onNodeWithText("Pilih Supplier").performClick()
        rule.onNodeWithText("Tambah Supplier").performClick()
        rule.onNodeWithText("Nama supplier").performTextInput("CV Sumber Rejeki")
        rule.onNodeWithText("Simpan Supplier").performClick()
        rule.waitForText("CV Sumber Rejeki")
        for (name in listOf("Minyak", "Gula")) {
            rule.onNodeWithText("Cari produk (Spasi)").performClick()
            rule.onNodeWithText("Nama / SKU / barcode").performTextInput(name.lowercase())
            rule.waitForText("$name")
            rule.onAllNodesWithText(name)[0].performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Cari Produk").fetchSemanticsNodes().isEmpty() }
        }
        rule.onAllNodesWithText("+")[0].performClick()
        rule.waitForText("Rp 39.000")
        rule.onNodeWithText("Bayar").performClick()
        rule.onNodeWithText("Simpan Pembelian").performClick()
        rule.waitForText("Pembelian tersimpan")
        assertEquals(4.0, runBlocking { repo.stockProductBySku("MY1") }!!.baseQty, 0.0)
        assertEquals(1.0, runBlocking { repo.stockProductBySku("G1") }!!.baseQty, 0.0)

        rule.onNodeWithText("Cetak ke Printer").performClick()
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Pesanan tercetak" }
        val sent = printer.sent()
        assertTrue(sent.contains("CV Sumber Rejeki") && sent.contains("Minyak") && sent.contains("Gula"))
        rule.onNodeWithText("Selesai").performClick()
        assertTrue(saved)

        screens.show { PurchaseListScreen(repo, {}) {} }
        rule.waitForText("Lunas")
        rule.onNodeWithText("Rp 39.000").assertExists()
    }
}

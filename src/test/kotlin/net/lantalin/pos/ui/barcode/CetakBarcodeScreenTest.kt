/*
 * Prints two barcode labels for one product through CetakBarcodeScreen to the Bluetooth printer
 * set up by TestPrinter, then reads the bytes that reached its socket. The test picks printer
 * RPP02 on screen, selects the product, raises the count to two and prints. sent() blocks until a
 * whole document has arrived, so the assertions see the complete output.
 */
package net.lantalin.pos.ui.barcode

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Barcode labels go from the screen to the paired printer. */
@RunWith(AndroidJUnit4::class)
class CetakBarcodeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    @Test fun labelsForAProductReachThePairedPrinter() {
        val repo = seededRepo()
        // A product with a single unit line carrying SKU KB01 and 12500, both checked for in the
        // printed text below.
        runBlocking { repo.saveProduct(ProductForm(null, "Kopi Bubuk", "", 0.0, units = listOf(UnitLine("KB01", "PCS", 1.0, 12500, 0)))).getOrThrow() }
        // Created before the screen is shown, so the permission, the adapter and the bonded RPP02
        // exist when the screen lists printers.
        val printer = TestPrinter()

        screens.show { CetakBarcodeScreen(repo) {} }
        rule.onNodeWithText("Pilih Printer").performClick()
        rule.onNodeWithText("RPP02").performClick()
        rule.waitForText("Printer: RPP02")
        rule.waitForText("Kopi Bubuk")
        rule.onNodeWithText("Kopi Bubuk").performClick()
        // One tap on + after selecting the product makes two copies, which the print button's
        // label then shows.
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Cetak 2 Label").performClick()
        rule.waitForText("2 label dikirim ke printer")

        val sent = printer.sent()
        // Two labels give exactly two occurrences of the product name. The price 12500 is expected
        // in the format Rp 12.500.
        assertEquals(2, Regex("Kopi Bubuk").findAll(sent).count())
        assertTrue(sent.contains("KB01") && sent.contains("Rp 12.500"))
    }
}

/*
 * Drives the settings, print settings and printer screens through Compose test rules and then
 * reads the repository to check what each screen saved. The `screens` rule hosts each composable
 * and the empty compose `rule` finds nodes and acts on them. The two helpers let a test reach rows
 * that are off screen and measure the font size the preview actually draws. The class's Config
 * qualifiers run every test in a 420dp by 1600dp window.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Settings, store profile, printer and print format through their screens on the real repository. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h1600dp")
class SettingsScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    /**
     * JUnit creates a new test instance for each test method, so each test starts from its own
     * freshly seeded repository.
     */
    private val repo: PosRepository = seededRepo()

    /**
     * Fails unless exactly one node can scroll. It then scrolls that node until a node with the
     * given text is in view, so that node can be clicked.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /**
     * Gets the font size the text node was laid out with, not the size it asked for. The
     * GetTextLayoutResult action fills the list, and single() fails unless exactly one layout
     * comes back.
     */
    private fun fontSizeOf(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().let { node ->
        val layouts = mutableListOf<TextLayoutResult>()
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        layouts.single().layoutInput.style.fontSize
    }

    /**
     * Chooses Grid, turns tax on at 10%, saves, and waits for the back callback before reading the
     * display mode and tax config from the repository.
     */
    @Test fun displayModeAndTaxAreSaved() {
        var back = false
        screens.show { SettingsScreen(repo) { back = true } }
        rule.waitForText("Katalog")
        rule.onNodeWithText("Grid").performClick()
        scrollTo("Pajak / PPN")
        // Clicks the second node labelled "Aktif" on screen. The test expects that node to be the
        // tax switch, so the order of the sections decides which toggle gets hit.
        rule.onAllNodesWithText("Aktif")[1].performClick()
        // Matching on the set-text action picks the input field rather than a plain label with the
        // same text. The field is cleared first so that "10" replaces the old rate instead of
        // being appended to it.
        rule.onNode(hasSetTextAction() and hasText("Tarif pajak (%)")).performTextClearance()
        rule.onNode(hasSetTextAction() and hasText("Tarif pajak (%)")).performTextInput("10")
        rule.onNodeWithText("Simpan").performClick()
        // The screen calls its back lambda only after saving, so the repository is read only after
        // this wait.
        rule.waitUntil(30_000) { back }
        runBlocking {
            assertEquals("grid", repo.displayMode())
            assertEquals(10.0, repo.taxConfig().percent, 0.0)
            assertTrue(repo.taxConfig().enabled)
        }
    }

    /**
     * Saves a store profile first so the preview shows the store name. The name starts at 20sp and
     * should grow to 30sp after "Ekstra" is chosen, and saving should store a name scale of 3 and
     * a "barcode" footer code.
     */
    @Test fun printSettingsChangeThePreviewAndAreSaved() {
        runBlocking { repo.saveStoreProfile("Toko Maju", "Jl. Melati 5", "0812", "Terima kasih") }
        screens.show { PrintSettingsScreen(repo) {} }
        rule.waitForText("Toko Maju")
        assertEquals(20.sp, fontSizeOf("Toko Maju"))
        // Clicks the first "Ekstra" option, the one that changes the store name size in the
        // preview.
        rule.onAllNodesWithText("Ekstra")[0].performClick()
        rule.waitUntil(30_000) { fontSizeOf("Toko Maju") == 30.sp }
        scrollTo("Barcode batang (kecil)")
        rule.onNodeWithText("Barcode batang (kecil)").performClick()
        rule.onNodeWithText("Simpan").performClick()
        // Polls the stored print style, not the preview, until the saved name scale reaches 3.
        rule.waitFor { runBlocking { repo.printStyle().name.scale } == 3 }
        runBlocking {
            assertEquals("barcode", repo.storeProfile().footerCode)
        }
    }

    /**
     * Creates the test printer before the screen is shown. The test then expects RPP02 in the
     * list, selects it, and polls what the printer was sent until the test-print text arrives.
     */
    @Test fun thePrinterScreenListsThePairedPrinterAndItsTestPrintReachesIt() {
        val printer = TestPrinter()
        screens.show { PrinterScreen(repo) {} }
        rule.waitForText("RPP02")
        rule.onNodeWithText("RPP02").performClick()
        rule.waitForText("Printer dipilih: RPP02")
        rule.onNodeWithText("Tes Cetak").performClick()
        rule.waitFor { printer.sent().contains("TES CETAK PRINTER") }
    }
}

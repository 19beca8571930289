/*
 * Drives the product screens under Compose on a 420 × 2400 dp display, then checks the resulting
 * data through the repository. showProducts() reproduces the router: a state variable switches
 * between list and form. Its returned lambda opens the form for a product id, or for a new product
 * with null. The import test saves the template the screen offers into a buffer, fills rows into
 * it with fastexcel, and feeds it back as the picked file.
 */
package net.lantalin.pos.ui.product

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.dhatim.fastexcel.Workbook
import org.dhatim.fastexcel.reader.ReadableWorkbook
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Product list, form, Excel import, categories and units through their screens on the real repository. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h2400dp")
class ProductScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    /**
     * A freshly seeded repository for each test instance, shared by the screens and the
     * assertions.
     */
    private val repo: PosRepository = seededRepo()

    /** The list with its form, as the router switches between them. */
    private fun showProducts(): (String?) -> Unit {
        // The value list shows the list. Any other value, including null for a new product, shows
        // the form for that id. Both form callbacks return to the list.
        var screen by mutableStateOf<String?>("list")
        screens.show {
            val s = screen
            if (s == "list") ProductListScreen(repo, {}, { screen = null }, { screen = it })
            else ProductFormScreen(repo, s, { screen = "list" }, { screen = "list" })
        }
        return { screen = it }
    }

    /**
     * index picks among fields that share a label. After a unit is added, each unit row repeats
     * Nama Satuan, Isi and Harga Umum, so index 1 is the second row.
     */
    private fun type(label: String, text: String, index: Int = 0) =
        rule.onAllNodesWithText(label)[index].performTextInput(text)

    @Test fun aProductWithTwoUnitsAndAGroupPriceIsSavedFoundAndEdited() {
        val open = showProducts()
        open(null)
        rule.onNodeWithText("Simpan Produk").performClick()
        // Saving the empty form must show the name error before any field is filled.
        rule.waitForText("Nama produk wajib diisi")

        type("Nama Produk", "Kopi Susu")
        // The first unit row is saved as PCS with Isi 1, as the assertion below shows, so only its
        // prices are typed.
        type("Harga Umum", "5000")
        type("Harga Grosir", "4500")
        rule.onNodeWithText("+ Tambah Satuan").performClick()
        type("Nama Satuan", "DUS", 1)
        type("Isi", "10", 1)
        type("Harga Umum", "48000", 1)
        rule.onNodeWithText("Simpan Produk").performClick()

        rule.waitForText("Daftar Produk")
        rule.onNodeWithText("Cari nama, SKU, barcode...").performTextInput("kopi")
        // The list shows the price span across units, from the PCS 5.000 to the DUS 48.000.
        rule.waitForText("Rp 5.000 – 48.000")
        val id = runBlocking { repo.productListFlow("kopi").first() }.single().id
        val units = runBlocking { repo.loadProduct(id)!!.units }
        assertEquals(listOf("PCS" to 1.0, "DUS" to 10.0), units.map { it.unit to it.isi })
        // The grosir price is stored for the first unit's SKU under the key grosir.
        assertEquals(4500L, runBlocking { repo.priceGroupsOf(id) }[units[0].sku]?.get("grosir"))

        rule.onNodeWithText("Kopi Susu").performClick()
        rule.waitForText("Ubah Produk")
        rule.waitForText("48.000")
        // The first Harga Umum field is cleared before typing; otherwise 5500 would be appended to
        // 5000.
        rule.onAllNodesWithText("Harga Umum")[0].performTextClearance()
        type("Harga Umum", "5500")
        rule.onNodeWithText("Simpan Produk").performClick()
        rule.waitForText("Rp 5.500 – 48.000")
    }

    @Test fun theSixteenthProductIsRefusedInTheFreeVersion() {
        runBlocking {
            // Fifteen products fill the free version's quota through the repository. The
            // sixteenth, saved through the form, must be refused, and the count must stay at 15.
            repeat(15) { repo.saveProduct(ProductForm(null, "P$it", "", 0.0, units = listOf(UnitLine(null, "PCS", 1.0, 1000, 0)))).getOrThrow() }
        }
        showProducts()(null)
        type("Nama Produk", "Produk 16")
        type("Harga Umum", "1000")
        rule.onNodeWithText("Simpan Produk").performClick()
        rule.waitForText("Versi gratis maksimal 15 produk", substring = true)
        assertEquals(15, runBlocking { repo.productCount() })
    }

    @Test fun aCategoryAndAUnitAreAddedAndDeleted() {
        var units by mutableStateOf(false)
        screens.show { if (units) UnitsScreen(repo) {} else CategoriesScreen(repo) {} }
        // Each pair is the typed name and the name as listed: the category keeps its casing, the
        // unit is upper-cased. The first pass runs on the categories screen; setting units = true
        // switches to the units screen for the second pass.
        for ((typed, shown) in listOf("Camilan" to "Camilan", "karung" to "KARUNG")) {
            rule.onNodeWithContentDescription("Tambah").performClick()
            type("Nama", typed)
            rule.onNodeWithText("Simpan").performClick()
            // A Hapus node whose parent also holds the shown name is that row's delete button.
            val row = hasText("Hapus") and hasParent(hasText(shown))
            rule.waitUntil(30_000) { rule.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(row).performClick()
            // The confirmation dialog has its own Hapus. Restricting the match to a dialog
            // ancestor avoids matching the row's button.
            rule.onNode(hasText("Hapus") and hasAnyAncestor(isDialog())).performClick()
            rule.waitUntil(30_000) { rule.onAllNodesWithText(shown).fetchSemanticsNodes().isEmpty() }
            units = true
        }
        // The unit's deletion is also checked in the repository, not only on screen.
        assertEquals(null, runBlocking { repo.unitsOnce() }.find { it.name == "KARUNG" })
    }

    @Test fun aTemplateFromTheScreenFilledWithTwoProductsImportsThem() {
        // show returns the activity scenario, which is needed to answer the document pickers the
        // screen starts.
        val scenario = screens.show { ImportProductScreen(repo) {} }
        val template = ByteArrayOutputStream()
        // Answers the last picker the screen started with RESULT_OK and uri as the chosen
        // document.
        fun answer(uri: Uri) = scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        val target = Uri.parse("content://test/template.xlsx")
        // Writes to target go into template, so the downloaded file can be read back as bytes.
        scenario.onActivity { shadowOf(it.contentResolver).registerOutputStream(target, template) }
        rule.onNodeWithText("Unduh Template Excel").performClick()
        answer(target)
        rule.waitForText("Template tersimpan")

        // Three rows make two products. The two Teh Botol rows share a name and become one product
        // with PCS and DUS units. Gula Pasir has only KG and a Stok Awal of 20.
        val filled = fill(template.toByteArray(), listOf(
            mapOf("Nama Produk" to "Teh Botol", "Kategori" to "Minuman", "Satuan" to "PCS", "Isi" to "1", "Harga Jual - Umum" to "5000", "Harga Jual - Grosir" to "4500"),
            mapOf("Nama Produk" to "Teh Botol", "Satuan" to "DUS", "Isi" to "24", "Harga Jual - Umum" to "110000"),
            mapOf("Nama Produk" to "Gula Pasir", "Kategori" to "Sembako", "Satuan" to "KG", "Harga Jual - Umum" to "15000", "Stok Awal" to "20"),
        ))
        val source = Uri.parse("content://test/produk.xlsx")
        scenario.onActivity { shadowOf(it.contentResolver).registerInputStream(source, ByteArrayInputStream(filled)) }
        rule.onNodeWithText("Pilih File Excel").performClick()
        answer(source)
        rule.waitForText("2 produk · 3 baris terbaca")
        rule.onNodeWithText("Impor 2 Produk").performClick()
        rule.waitForText("Berhasil: 2")

        val teh = runBlocking { repo.productListFlow("teh").first() }.single()
        assertEquals(2, teh.unitCount)
        val pcs = runBlocking { repo.loadProduct(teh.id)!!.units }.first { it.unit == "PCS" }
        // The Harga Jual - Grosir cell of the PCS row becomes the grosir price of that unit.
        assertEquals(4500L, runBlocking { repo.priceGroupsOf(teh.id) }[pcs.sku]?.get("grosir"))
        // The Stok Awal of 20 shows as the product's baseQty.
        assertEquals(20.0, runBlocking { repo.productListFlow("gula").first() }.single().baseQty, 0.0)
    }

    /** The template's sheets copied, with [rows] (by header) under the header row of the first. */
    private fun fill(template: ByteArray, rows: List<Map<String, String>>): ByteArray {
        // Copies every sheet cell by cell into a new workbook, because the reader and writer are
        // separate fastexcel classes.
        val out = ByteArrayOutputStream()
        ReadableWorkbook(ByteArrayInputStream(template)).use { src ->
            val wb = Workbook(out, "test", "1.0")
            src.sheets.forEach { sheet ->
                val ws = wb.newWorksheet(sheet.name)
                val cells = sheet.read()
                // The reader's rowNum is 1-based, so subtracting 1 gives the writer's 0-based row.
                // Null cells are skipped.
                cells.forEach { r -> r.filterNotNull().forEach { c -> ws.value(r.rowNum - 1, c.columnIndex, c.text) } }
                // Only the first sheet gets data. Map i goes into row i + 1, right below the
                // header, and each header cell's text looks up the value for its column. Headers
                // missing from a map leave that cell as copied.
                if (sheet.index == 0) rows.forEachIndexed { i, m ->
                    cells[0].filterNotNull().forEach { c -> m[c.text]?.let { ws.value(i + 1, c.columnIndex, it) } }
                }
            }
            // finish() completes the workbook in out, so it must run before the bytes are taken.
            wb.finish()
        }
        return out.toByteArray()
    }
}

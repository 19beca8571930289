package net.lantalin.pos.ui.product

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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.showScreen
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Product list, form, categories and units through their screens on the real repository. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h2400dp")
class ProductScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val repo: PosRepository = seededRepo()

    /** The list with its form, as the router switches between them. */
    private fun showProducts(): (String?) -> Unit {
        var screen by mutableStateOf<String?>("list")
        showScreen {
            val s = screen
            if (s == "list") ProductListScreen(repo, {}, { screen = null }, { screen = it })
            else ProductFormScreen(repo, s, { screen = "list" }, { screen = "list" })
        }
        return { screen = it }
    }

    private fun type(label: String, text: String, index: Int = 0) =
        rule.onAllNodesWithText(label)[index].performTextInput(text)

    @Test fun aProductWithTwoUnitsAndAGroupPriceIsSavedFoundAndEdited() {
        val open = showProducts()
        open(null)
        rule.onNodeWithText("Simpan Produk").performClick()
        rule.waitForText("Nama produk wajib diisi")

        type("Nama Produk", "Kopi Susu")
        type("Harga Umum", "5000")
        type("Harga Grosir", "4500")
        rule.onNodeWithText("+ Tambah Satuan").performClick()
        type("Nama Satuan", "DUS", 1)
        type("Isi", "10", 1)
        type("Harga Umum", "48000", 1)
        rule.onNodeWithText("Simpan Produk").performClick()

        rule.waitForText("Daftar Produk")
        rule.onNodeWithText("Cari nama, SKU, barcode...").performTextInput("kopi")
        rule.waitForText("Rp 5.000 – 48.000")
        val id = runBlocking { repo.productListFlow("kopi").first() }.single().id
        val units = runBlocking { repo.loadProduct(id)!!.units }
        assertEquals(listOf("PCS" to 1.0, "DUS" to 10.0), units.map { it.unit to it.isi })
        assertEquals(4500L, runBlocking { repo.priceGroupsOf(id) }[units[0].sku]?.get("grosir"))

        rule.onNodeWithText("Kopi Susu").performClick()
        rule.waitForText("Ubah Produk")
        rule.waitForText("48.000")
        rule.onAllNodesWithText("Harga Umum")[0].performTextClearance()
        type("Harga Umum", "5500")
        rule.onNodeWithText("Simpan Produk").performClick()
        rule.waitForText("Rp 5.500 – 48.000")
    }

    @Test fun theSixteenthProductIsRefusedInTheFreeVersion() {
        runBlocking {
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
        showScreen { if (units) UnitsScreen(repo) {} else CategoriesScreen(repo) {} }
        for ((typed, shown) in listOf("Camilan" to "Camilan", "lusin" to "LUSIN")) {
            rule.onNodeWithContentDescription("Tambah").performClick()
            type("Nama", typed)
            rule.onNodeWithText("Simpan").performClick()
            rule.waitForText(shown)
            rule.onNode(hasText("Hapus") and hasParent(hasText(shown))).performClick()
            rule.onNode(hasText("Hapus") and hasAnyAncestor(isDialog())).performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText(shown).fetchSemanticsNodes().isEmpty() }
            units = true
        }
        assertEquals(null, runBlocking { repo.unitsOnce() }.find { it.name == "LUSIN" })
    }
}

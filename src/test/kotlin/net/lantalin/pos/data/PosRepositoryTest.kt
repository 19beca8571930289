/*
 * Runs the repository's main jobs end to end against the test database that DbTest provides. These
 * cover setup and PIN login, checkout with customer debt, purchases and returns, opname, promos
 * with outbox and held drafts, the free-licence limits, Excel import and backup restore. Each test
 * builds its own data through the helpers product, stock and sell, which wrap the suspend calls in
 * runBlocking. sell mirrors the till: it fills the cart, prices the cart lines with
 * Pricing.compute and checks them out. Stock, payments and debt are then read back through the
 * repository's own queries.
 */
package net.lantalin.pos.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.backup.Backup
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.OpnameCount
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.PurchaseItemDraft
import net.lantalin.pos.data.repo.PosRepository.ReturnLineInput
import net.lantalin.pos.data.repo.PosRepository.SaleResult
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.DbTest
import org.dhatim.fastexcel.reader.ReadableWorkbook
import org.dhatim.fastexcel.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The repository over the app's database: one test per job, grouped. */
class PosRepositoryTest : DbTest() {
    /**
     * JUnit makes a new instance of the test class for each test, so each test gets its own
     * repository seeded with the retail setting, and the seeding finishes before the test body
     * runs.
     */
    private val repo = PosRepository(db).also { runBlocking { it.seedIfEmpty("retail") } }

    /**
     * Saves a product with a single base unit (isi 1) whose cost is half the price, so 5000 gives
     * a cost of 2500, with 100 in stock unless given. The saveProduct Result is returned so
     * callers can check a refusal.
     */
    private fun product(name: String, sku: String, price: Long, stock: Double = 100.0) = runBlocking {
        repo.saveProduct(ProductForm(null, name, "Umum", stock, units = listOf(UnitLine(sku, "PCS", 1.0, price, price / 2))))
    }

    /**
     * Stock in the base unit; the !! fails the test outright if the SKU is unknown.
     */
    private fun stock(sku: String) = runBlocking { repo.stockProductBySku(sku)!!.baseQty }

    /** Puts the SKUs (sku to qty) in the cart and checks them out with [splits]. */
    private fun sell(customerId: String?, customerName: String?, vararg items: Pair<String, Double>, splits: List<PaymentSplit>): SaleResult = runBlocking {
        // Each SKU is looked up at the umum price group and added with the remaining arguments
        // left empty or zero.
        items.forEach { (sku, qty) -> repo.addToCart(repo.productBySku(sku, "umum")!!, qty, "", 0L) }
        val lines = repo.cartFlow().first()
        // Totals are worked out from the lines exactly as they are stored in the cart, then handed
        // to checkout together with the given payment splits.
        val totals = Pricing.compute(lines.map { Pricing.Line(it.sku, it.name, it.unit, it.isi, it.qty, it.price, it.diskon) })
        // Every sale here runs under the umum group with cashier Sari; the checkout result is
        // returned so tests can read the saved order.
        repo.checkout(lines, totals, splits, customerId, customerName, "umum", null, null, "Sari")
    }

    @Test
    fun setupCreatesTheOwnerAndAWrongPinIsRefused() = runBlocking {
        // A fresh database counts as not set up until completeSetup has saved the store and its
        // owner.
        assertFalse(repo.isSetupDone())
        repo.completeSetup("Toko Maju", "Ani", "ani", "1234", "retail")
        assertTrue(repo.isSetupDone())
        val owner = repo.owner()!!
        assertEquals("owner", owner.role)
        // A wrong PIN gives no user and fails the owner check; only the right PIN logs the same
        // owner in.
        assertNull(repo.loginUser(owner.id, "9999"))
        assertFalse(repo.verifyOwnerPin("9999"))
        assertEquals(owner.id, repo.loginUser(owner.id, "1234")?.id)
    }

    @Test
    fun checkoutWithCashAndDebtThenAReceivablePayment() = runBlocking {
        // 2 KOPI at 5000 plus 1 GULA at 12000 make 22000, and 10000 in cash leaves 12000 owed by
        // Budi. Each product's stock drops from 100 by the quantity sold.
        product("KOPI", "K1", 5000); product("GULA", "G1", 12000)
        val budi = repo.addCustomer("Budi", null, null, "umum")
        val sale = sell(budi.id, budi.name, "K1" to 2.0, "G1" to 1.0, splits = listOf(PaymentSplit("CASH", 10_000)))
        assertEquals(22_000, sale.order.grandTotal)
        assertEquals(sale.order.id, repo.orderByInvoice(sale.order.invoiceNo)?.id)
        assertEquals(listOf("CASH" to 10_000L), repo.orderPayments(sale.order.id).map { it.paymentType to it.amount })
        assertEquals(98.0, stock("K1"), 0.0); assertEquals(99.0, stock("G1"), 0.0)
        val kopi = repo.stockProductBySku("K1")!!.id
        // One movement for the sold product, with the quantity that went out.
        assertEquals(listOf(2.0), repo.movementsFlow(kopi).first().map { it.qtyOut })
        // Checkout empties the live cart.
        assertTrue(repo.cartFlow().first().isEmpty())
        assertEquals(12_000, repo.customerDebt(budi.id))
        // Paying 5000 of the 12000 leaves 7000, which is also the only entry in the list of
        // customers with debt.
        repo.payReceivable(budi.id, budi.name, 5_000, "cicil").getOrThrow()
        assertEquals(7_000, repo.customerDebt(budi.id))
        assertEquals(listOf(7_000L), repo.customersWithDebtFlow().first().map { it.outstanding })
    }

    @Test
    fun purchaseRaisesStockAndSupplierDebtAndAReturnPutsStockBack() = runBlocking {
        // Buying 2 DUS of isi 12 at 30000 each adds 24 to the 10 in stock, giving 34, and costs
        // 60000; paying 20000 of that leaves 40000 owed to the supplier.
        product("KOPI", "K1", 5000, stock = 10.0)
        repo.saveSupplier(null, "PT Kopi", null, null).getOrThrow()
        val sup = repo.suppliersOnce().single()
        repo.savePurchase(sup.id, sup.name, "", listOf(PurchaseItemDraft("K1", "KOPI", "DUS", 12.0, 2.0, 30_000)), 20_000, null).getOrThrow()
        assertEquals(34.0, stock("K1"), 0.0)
        assertEquals(listOf(40_000L), repo.suppliersWithDebtFlow().first().map { it.outstanding })

        // Selling 3 PCS takes stock to 31. Returning 2 of them for money puts it back to 33, and
        // the 2 are recorded against the order for K1.
        val order = sell(null, null, "K1" to 3.0, splits = listOf(PaymentSplit("CASH", 15_000))).order
        assertEquals(31.0, stock("K1"), 0.0)
        val line = ReturnLineInput("K1", "KOPI", "PCS", 1.0, 5000, 0, 2.0)
        repo.processReturn(order, "rusak", "uang", listOf(line)).getOrThrow()
        assertEquals(33.0, stock("K1"), 0.0)
        assertEquals(mapOf("K1" to 2.0), repo.returnedQtyOf(order.id, listOf("K1")))
        // an order kept under the walk-in id "umum" has no one to take a balance
        assertTrue(repo.processReturn(order.copy(customerId = "umum"), "rusak", "saldo", listOf(line)).isFailure)
    }

    @Test
    fun opnameSetsTheCountedStock() = runBlocking {
        // The system showed 10 and the count found 7; after submitting, stock is 7 and the opname
        // item keeps the counted figure.
        product("KOPI", "K1", 5000, stock = 10.0)
        val id = repo.stockProductBySku("K1")!!.id
        repo.submitOpname(listOf(OpnameCount(id, "K1", "KOPI", 10.0, 7.0, 2500)), "hitung", "Ani", null, "Ani")
        assertEquals(7.0, stock("K1"), 0.0)
        val opname = repo.opnamesFlow().first().single()
        assertEquals(listOf(7.0), repo.opnameItems(opname.id).map { it.countedStok })
    }

    @Test
    fun bxgyFreeQtyNewTeamIdAndDeletingADraftKeepTheirData() = runBlocking {
        product("KOPI", "K1", 5000); product("GULA", "G1", 12000)
        // A buy 3 K1 get 1 G1 promo for the umum group, starting today, is the only active one
        // there, and its detail keeps the free quantity.
        repo.saveBxgy(null, "Beli 3 gratis 1", Fmt.today(), null, listOf("umum"), "K1", 3.0, "G1", 1.0).getOrThrow()
        val promo = repo.activeBxgyPromos("umum").single()
        assertEquals(3.0 to 1.0, promo.buyQty to promo.getQty)
        assertEquals(1.0, repo.bxgyDetail(promo.id)!!.getQty, 0.0)
        // Saving a team queues an outbox row. The test reads that row straight from the database,
        // on the IO dispatcher, to check that it carries the team's new id.
        repo.saveTeam(null, "VIP").getOrThrow()
        val vip = repo.teams().single { it.name == "VIP" }.id
        val queued = withContext(Dispatchers.IO) {
            db.query("SELECT entityId FROM outbox WHERE entity = 'team'", null).use { it.moveToFirst(); it.getString(0) }
        }
        assertEquals(vip, queued)
        // K1 goes into a held draft and G1 is added afterwards. Deleting the draft leaves only G1
        // in the live cart, so saving the draft took K1 out of the cart, and deleting the draft
        // does not touch the live cart.
        repo.addToCart(repo.productBySku("K1", "umum")!!, 1.0, "", 0L)
        repo.saveDraft("Meja 1", null, null, null, null, 5000, 1)
        repo.addToCart(repo.productBySku("G1", "umum")!!, 1.0, "", 0L)
        repo.deleteDraft(repo.draftsFlow().first().single())
        assertEquals(listOf("G1"), repo.cartFlow().first().map { it.sku })
        assertTrue(repo.draftsFlow().first().isEmpty())
    }

    @Test
    fun theFreeLicenceRefusesThe16thProductAndThe16thSaleOfADay() = runBlocking {
        (1..15).forEach { product("P$it", "S$it", 1000).getOrThrow() }
        assertTrue(product("P16", "S16", 1000).exceptionOrNull()!!.message!!.contains("15 produk"))
        // Fifteen sales on the same day go through. The sixteenth checkout throws, so it is caught
        // with runCatching, and its message names the 15-transaction limit. S1 starts with 100 in
        // stock, so stock never runs out here.
        repeat(15) { sell(null, null, "S1" to 1.0, splits = listOf(PaymentSplit("CASH", 1000))) }
        val refused = runCatching { sell(null, null, "S1" to 1.0, splits = listOf(PaymentSplit("CASH", 1000))) }
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("15 transaksi"))
    }

    @Test
    fun excelTemplateFilledWithTwoProductsAndABadRowImportsTheTwo() = runBlocking {
        // The template's first row must hold exactly the headers that templateHeaders gives for
        // the current teams.
        val teams = repo.teams()
        val template = ByteArrayOutputStream().also { ExcelProducts.buildTemplate(it, teams) }.toByteArray()
        val headers = ReadableWorkbook(ByteArrayInputStream(template)).use { wb ->
            wb.firstSheet.read().first().let { r -> (0 until r.cellCount).map { r.getCellText(it) } }
        }
        assertEquals(ExcelProducts.templateHeaders(teams), headers)
        // The user fills the template: KOPI in two units, TEH, and a bad row reusing KOPI's SKU.
        val filled = ByteArrayOutputStream()
        Workbook(filled, "test", "1.0").apply {
            val ws = newWorksheet("Produk")
            headers.forEachIndexed { i, h -> ws.value(0, i, h) }
            // Puts each value in the column whose header matches; numbers are written as numeric
            // cells and anything else as text.
            fun row(r: Int, vararg v: Pair<String, Any>) = v.forEach { (h, x) ->
                val c = headers.indexOf(h)
                if (x is Number) ws.value(r, c, x) else ws.value(r, c, x.toString())
            }
            // The price column is found by its prefix rather than by its full header text.
            val price = headers.first { it.startsWith("Harga Jual") }
            row(1, "Nama Produk" to "KOPI", "Satuan" to "PCS", "Isi" to 1, price to 5000, "Stok Awal" to 40, "SKU / Barcode" to "K1")
            row(2, "Nama Produk" to "KOPI", "Satuan" to "DUS", "Isi" to 10, price to 45000, "SKU / Barcode" to "K10")
            row(3, "Nama Produk" to "TEH", "Kategori" to "Minuman", price to 3000)
            row(4, "Nama Produk" to "SUSU", price to 7000, "SKU / Barcode" to "K1")
            // A Kelompok sheet lists each team's id and name, from the second row down.
            val tg = newWorksheet("Kelompok")
            teams.forEachIndexed { i, t -> tg.value(i + 1, 0, t.id); tg.value(i + 1, 1, t.name) }
            finish()
        }
        // All four filled rows are read and none is ignored at parse time, so the bad row is left
        // for the import to refuse.
        val (rows, ignored) = ExcelProducts.parseWithMeta(ByteArrayInputStream(filled.toByteArray()))
        assertEquals(4, rows.size); assertTrue(ignored.isEmpty())
        // The two KOPI rows make one product with PCS and DUS units, so 3 products are tried. KOPI
        // and TEH save, while SUSU fails on reusing K1. K1 keeps the 40 from Stok Awal, and the
        // new category Minuman exists afterwards.
        val result = repo.importProductsFromExcel(rows, null)
        assertEquals(listOf(3, 2, 1), listOf(result.total, result.success, result.failed))
        assertTrue(result.errors.single().startsWith("SUSU"))
        assertEquals(40.0, stock("K1"), 0.0)
        assertEquals(listOf("DUS", "PCS"), repo.unitsOf(repo.stockProductBySku("K1")!!.id, "umum").map { it.unit }.sorted())
        assertNotNull(repo.categoriesOnce().find { it.name == "Minuman" })
    }

    @Test
    fun aBackupWrittenAndRestoredBringsTheDataBack() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // PT Lama goes into the backup and PT Baru is added after it, so restoring must leave only
        // PT Lama.
        repo.saveSupplier(null, "PT Lama", null, null).getOrThrow()
        val backup = ByteArrayOutputStream()
        withContext(Dispatchers.IO) { Backup.exportTo(app, backup) }
        repo.saveSupplier(null, "PT Baru", null, null).getOrThrow()
        withContext(Dispatchers.IO) { Backup.importFrom(app, ByteArrayInputStream(backup.toByteArray())) }.getOrThrow()
        // The restored data is read through a new repository over PosDatabase.get(app).
        val restored = PosRepository(PosDatabase.get(app))
        assertEquals(listOf("PT Lama"), restored.suppliersOnce().map { it.name })
        // Input that is not a backup, here 40 zero bytes, makes importFrom return a failed Result
        // rather than throw.
        assertTrue(Backup.importFrom(app, ByteArrayInputStream(ByteArray(40))).isFailure)
    }
}

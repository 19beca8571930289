/*
 * Checks every report screen against sales made through the real cart and checkout on an in-memory
 * Room database. One of those sales is moved to yesterday by SQL so that the period filters can be
 * seen at work. `show` composes once and picks the report from the Compose state `screen`; `open`
 * then only reassigns that state and waits for each given text, so one test can check several
 * reports. `exportedCsv` taps the export action and reads the CSV out of the share chooser, so the
 * CSV rows can be compared with what the screen lists.
 */
package net.lantalin.pos.ui.report

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.PurchaseItemDraft
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Reports over three sales made through the repository: today Budi buys 2 Kopi + 1 Gula (Rp 22.000,
 * pays 12.000, kasir Sari) and a walk-in buys 1 Kopi (Rp 5.000, kasir Dewi); one walk-in sale of
 * 2 Kopi (Rp 10.000) is moved to yesterday. Kopi costs 3.000, Gula 10.000.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h1600dp")
class ReportScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Kept as its own field so that raw SQL can rewrite an order's time after checkout.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, PosDatabase::class.java).build()
    private val repo = PosRepository(db).also { runBlocking { it.seedIfEmpty("toko") } }
    /**
     * Compose state, so assigning a name in open recomposes the content already shown with another
     * report.
     */
    private var screen by mutableStateOf("")
    private val today = Fmt.today()

    /**
     * Adds each SKU to the cart at the umum price, prices the lines with Pricing, checks them out
     * with one CASH payment of paid and returns the order. Paying less than the total leaves the
     * rest owed: Budi's 22.000 with 12.000 paid leaves 10.000.
     */
    private fun sell(customer: String?, paid: Long, kasir: String, vararg items: Pair<String, Double>): OrderEntity = runBlocking {
        items.forEach { (sku, qty) -> repo.addToCart(repo.productBySku(sku, "umum")!!, qty, "", 0L) }
        val lines = repo.cartFlow().first()
        val totals = Pricing.compute(lines.map { Pricing.Line(it.sku, it.name, it.unit, it.isi, it.qty, it.price, it.diskon) })
        // single() throws unless the name search finds exactly one customer.
        val c = customer?.let { repo.customersFlow(it).first().single() }
        repo.checkout(lines, totals, listOf(PaymentSplit("CASH", paid)), c?.id, c?.name, "umum", null, null, kasir).order
    }

    /**
     * Runs during construction, after repo is built, and holds only today's two orders: Budi's at
     * index 0 and the walk-in's at index 1.
     */
    private val sales = runBlocking {
        repo.saveProduct(ProductForm(null, "Kopi", "Minuman", 50.0, units = listOf(UnitLine("K1", "PCS", 1.0, 5000, 3000)))).getOrThrow()
        repo.saveProduct(ProductForm(null, "Gula", "Sembako", 20.0, units = listOf(UnitLine("G1", "KG", 1.0, 12000, 10000)))).getOrThrow()
        repo.saveCustomer(null, "Budi", null, null, "umum").getOrThrow()
        val old = sell(null, 10000, "Sari", "K1" to 2.0)
        // Moving the first sale to 10:00 of the day before puts its 10.000 outside today but
        // inside a seven-day range.
        db.openHelper.writableDatabase.execSQL("UPDATE orders SET createdAt = ? WHERE id = ?", arrayOf(dayFromToday(-1) + " 10:00:00", old.id))
        listOf(sell("Budi", 12000, "Sari", "K1" to 2.0, "G1" to 1.0), sell(null, 5000, "Dewi", "K1" to 1.0))
    }

    private fun dayFromToday(days: Int): String =
        dayFmtDash.format(java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, days) }.time)

    private fun show() = screens.show {
        // Any name not listed here, such as riwayat, shows the transaction history.
        when (screen) {
            "dashboard" -> DashboardScreen(repo) {}
            "grafik" -> GrafikPenjualanScreen(repo) {}
            "terlaris" -> ProdukTerlarisScreen(repo) {}
            "kategori" -> PenjualanKategoriScreen(repo) {}
            "pelanggan" -> TopPelangganScreen(repo) {}
            "kasir" -> PenjualanKasirScreen(repo) {}
            "perangkat" -> PenjualanPerangkatScreen(repo) {}
            "kotor" -> LabaKotorScreen(repo) {}
            "bersih" -> LabaBersihScreen(repo) {}
            "saldo" -> LaporanSaldoScreen(repo) {}
            "persediaan" -> NilaiPersediaanScreen(repo) {}
            "pembeli" -> HutangPembeliScreen(repo) {}
            "supplier" -> HutangSupplierScreen(repo) {}
            else -> RiwayatTransaksiScreen(repo) {}
        }
    }

    /**
     * Switches the report and waits up to 30 s for each text to match a whole node text; a timeout
     * is rethrown naming the text that never appeared.
     */
    private fun open(name: String, vararg texts: String) {
        screen = name
        texts.forEach { t ->
            runCatching { rule.waitUntil(30_000) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() } }
                .onFailure { throw AssertionError("not shown: $t", it) }
        }
    }

    /** The CSV text handed to the share sheet by the last export. */
    private fun exportedCsv(): List<String> {
        rule.onNodeWithContentDescription("Ekspor CSV").performClick()
        rule.waitForIdle()
        // Export goes through a chooser, and the share intent holding the CSV is nested in the
        // chooser's EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.trim().lines()
    }

    @Test fun theDashboardComparesAPeriodWithTheEqualPeriodJustBefore() {
        runBlocking {
            // 10 KG of Gula at 10.000 is a 100.000 purchase; with 40.000 paid, 60.000 is owed to
            // the supplier.
            repo.savePurchase(null, "PT Sumber", "", listOf(PurchaseItemDraft("G1", "Gula", "KG", 1.0, 10.0, 10000)), 40000, "kas").getOrThrow()
        }
        screen = "dashboard"; show()
        // Today against yesterday: 27.000 vs 10.000; yesterday's sale is in neither more nor less.
        open("dashboard", "Rp 27.000", "+170,00% vs periode lalu", "Rata-rata Rp 13.500 / transaksi")
        rule.onNodeWithText("Baru vs periode lalu").assertExists() // one active customer, none yesterday
        rule.onNodeWithText("Rp 60.000").assertExists() // supplier debt
        rule.onNodeWithText("Rp 10.000").assertExists() // customer receivable
        rule.onNodeWithText("Rp 100.000").assertExists() // purchases today
        rule.onNodeWithText("1 PO").assertExists()
        // Seven days hold yesterday's sale too; the seven days before hold nothing.
        rule.onNodeWithText("7 Hari").performClick()
        // Over seven days, 27.000 + 10.000 = 37.000 across three sales, and 37.000 / 3 is shown as
        // 12.333.
        rule.waitForText("Rp 37.000")
        rule.onNodeWithText("Rata-rata Rp 12.333 / transaksi").assertExists()
    }

    @Test fun salesReportsShowTheTotalsOfTodaysOrders() {
        screen = "grafik"; show()
        // Only 27.000 over two transactions, because yesterday's sale stays out of today.
        open("grafik", "Rp 27.000", "$today · 2 trx")
        // Kopi: 2 + 1 = 3 PCS in two orders at 5.000 each, or 15.000; the back-dated 2 PCS would
        // have made it 5.
        open("terlaris", "1. Kopi", "3 PCS · 2 transaksi", "Rp 15.000", "2. Gula", "Rp 12.000")
        open("kategori", "Minuman", "Sembako", "3 terjual · 2 transaksi")
        open("pelanggan", "1. Budi", "Rp 22.000")
        open("kasir", "Sari", "Dewi", "Rp 22.000", "Rp 5.000")
        // Tapping a cashier lists what that cashier sold: Sari's 2 PCS of Kopi and 1 KG of Gula.
        rule.onNodeWithText("Sari").performClick()
        rule.waitForText("2 PCS · 1 transaksi")
        rule.onNodeWithText("1 KG · 1 transaksi").assertExists()
        open("perangkat", "2 transaksi")
        rule.waitForText("Perangkat ini", substring = true)
    }

    @Test fun financeReportsSubtractCostAndExpenses() {
        runBlocking {
            // A 3.000 cash outflow on kas, which the net profit report subtracts.
            repo.addCashMovement("kas", "OUT", "Listrik", 3000, "PLN").getOrThrow()
            repo.topUpSaldo(repo.customersFlow("Budi").first().single().id, 50000).getOrThrow()
        }
        screen = "kotor"; show()
        // Omzet 27.000 − HPP (3 × 3.000 + 10.000) = 8.000.
        open("kotor", "Rp 8.000", "Omzet Rp 27.000 · HPP Rp 19.000", "3 PCS · omzet Rp 15.000 · HPP Rp 9.000")
        // Net profit is 8.000 − 3.000 for Listrik = 5.000.
        open("bersih", "Rp 5.000", "Listrik", "−Rp 3.000")
        open("saldo", "Budi", "Rp 50.000 → Rp 50.000")
    }

    @Test fun stockAndDebtReportsShowWhatIsOwedAndHeld() {
        runBlocking {
            repo.savePurchase(null, "PT Sumber", "", listOf(PurchaseItemDraft("G1", "Gula", "KG", 1.0, 10.0, 10000)), 40000, "kas").getOrThrow()
        }
        screen = "persediaan"; show()
        // Kopi 50 − 5 sold = 45 × 3.000; Gula 20 − 1 + 10 bought = 29 × 10.000.
        open("persediaan", "Rp 425.000", "45 PCS × Rp 3.000", "29 KG × Rp 10.000")
        // Budi still owes 22.000 − 12.000 = 10.000.
        open("pembeli", "Budi", "Rp 10.000")
        open("supplier", "PT Sumber", "Rp 60.000")
    }

    @Test fun voidingFromTheHistoryTakesTheOrderOutOfTheTotalsAndReturnsItsStock() {
        val walkIn = sales[1]
        screen = "riwayat"; show()
        open("riwayat", walkIn.invoiceNo)
        rule.onNodeWithText(walkIn.invoiceNo).performClick()
        rule.waitForText("Kopi  1 PCS × Rp 5.000 = Rp 5.000")
        rule.onNodeWithText("Tunai  Rp 5.000").assertExists()
        rule.onNodeWithText("Batalkan Nota").performClick()
        rule.onNodeWithText("Batalkan").performClick()
        rule.waitForText("Dibatalkan", substring = true)
        // Voiding puts the 1 PCS back: 45 + 1 = 46.
        assertEquals(46.0, runBlocking { repo.stockProductBySku("K1")!!.baseQty }, 0.0)
        // Today's omzet drops from 27.000 to Budi's 22.000.
        assertEquals(22000L, runBlocking { repo.summaryByDayFlow(today, presetPeriod(Range.TODAY).to).first().omzet })
        open("kasir", "Sari")
        // Dewi's only sale was the voided one, so she drops out of the cashier report.
        rule.onNodeWithText("Dewi").assertDoesNotExist()
    }

    @Test fun csvExportsHoldTheRowsShown() {
        screen = "terlaris"; show()
        open("terlaris", "1. Kopi")
        // The rows follow the on-screen order: the header, then Kopi before Gula.
        assertEquals(listOf("Produk,Satuan,QtyTerjual,Transaksi,Omzet", "Kopi,PCS,3,2,15000", "Gula,KG,1,1,12000"), exportedCsv())
        open("riwayat", sales[0].invoiceNo)
        val csv = exportedCsv()
        // The header plus today's two orders; the back-dated order falls outside the history's
        // default range.
        assertEquals(3, csv.size)
        assertEquals(
            listOf(sales[0].invoiceNo, sales[0].createdAt, "Budi", "DONE", "22000", "12000", "0", "10000").joinToString(","),
            csv.single { it.startsWith(sales[0].invoiceNo) },
        )
    }
}

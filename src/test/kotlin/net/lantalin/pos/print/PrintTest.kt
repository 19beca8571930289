/*
 * Checks printing end to end under Robolectric. Documents are built by ReceiptDoc, BarcodeDoc or
 * ShiftPrinter and sent through BluetoothPrinter to a TestPrinter's MAC, and the bytes it received
 * are then matched as text. sell sets up the store, one product, an owner and an open shift, and
 * checks out one sale, so the receipt and recap tests share the same figures. The recap also needs
 * savePrinter to have chosen a printer, and the last test shows what printRecap returns when none
 * is chosen or Bluetooth is off.
 */
package net.lantalin.pos.print

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.print.BarcodeDoc
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.LabelPrintConfig
import net.lantalin.pos.data.print.PrintLabel
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Receipts, shift recaps and labels reach the paired printer (Robolectric's Bluetooth shadows). */
@RunWith(AndroidJUnit4::class)
class PrintTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo: PosRepository = seededRepo()

    /** Owner with an open shift (modal 50.000) who sells one KOPI (12.500) for 12.500 cash. */
    private fun sell(): PosRepository.SaleResult = runBlocking {
        repo.saveStoreProfile("Toko Lanta", "Jl. Mawar 1", "0812", "Terima kasih")
        // One PCS unit is priced 12,500 with a cost of 9,000, and getOrThrow fails the test if the
        // save fails.
        repo.saveProduct(ProductForm(null, "KOPI", "Minuman", 10.0, units = listOf(UnitLine("K1", "PCS", 1.0, 12500, 9000)))).getOrThrow()
        repo.addUser("Sari", "sari", "1234", "owner", "S").getOrThrow()
        // The first login user is taken as Sari and opens the shift with 50,000 in the drawer.
        repo.openShift(repo.usersForLogin().first(), 50_000)
        repo.addToCart(repo.productBySku("K1", null)!!, 1.0, "", 0)
        val lines = repo.cartFlow().first()
        // The totals are given by hand rather than computed: a 12,500 subtotal and grand total
        // with no discount, tax or cost.
        val totals = Pricing.Totals(12500, 0, 0, 0, 0, 0, 0, null, 12500)
        // The cash split equals the grand total, so the sale leaves no change and no debt.
        repo.checkout(lines, totals, listOf(PaymentSplit("CASH", 12500)), null, null, null, null, null, "Sari")
    }

    @Test fun aSaleReceiptReachesThePrinterAsEscPos() = runBlocking {
        val printer = TestPrinter()
        val sale = sell()
        val store = repo.storeProfile().run { ReceiptDoc.Store(name, address, phone, footer, footerCode) }
        // 58 is the paper width handed to the receipt builder.
        BluetoothPrinter.send(app, printer.mac, ReceiptDoc.build(sale.order, sale.items, store, 58, sale.payments))
        val sent = printer.sent()
        // ESC @, the ESC/POS initialise command, must lead the bytes.
        assertTrue(sent.startsWith("\u001B@"))
        // The regex allows any run of spaces because the amount is padded to the paper's column
        // width.
        assertTrue(sent.contains("Toko Lanta") && sent.contains(Regex("GRAND TOTAL +12.500")))
        assertTrue(sent.contains(sale.order.invoiceNo))
    }

    @Test fun closingAShiftPrintsItsRecap() = runBlocking {
        val printer = TestPrinter()
        sell()
        repo.savePrinter(printer.mac, "RPP02", 58)
        Thread.sleep(1000) // the recap covers [openedAt, closedAt) to the second
        // 60,000 is the cash counted at closing, and !! fails the test if no shift id comes back.
        val shiftId = repo.closeShiftForUser(repo.usersForLogin().first().id, 60_000)!!
        assertEquals("Laporan shift tercetak", ShiftPrinter.printRecap(app, repo, shiftId))
        val sent = printer.sent()
        assertTrue(sent.contains("LAPORAN TUTUP KASIR") && sent.contains("Kasir : Sari"))
        // 62,500 is the 50,000 opening plus the 12,500 cash sale, and counting 60,000 leaves a
        // difference of -2,500.
        assertTrue(sent.contains(Regex("Total omzet +12.500")) && sent.contains(Regex("Kas seharusnya +62.500")))
        assertTrue(sent.contains(Regex("Selisih +-2.500")))
    }

    @Test fun aBarcodeLabelIsPrintedAsCode128() = runBlocking {
        val printer = TestPrinter()
        // In the bytes checked below, 80 appears as the GS h height and 2 as the GS w width, and
        // two copies are expected.
        val label = BarcodeDoc.build(listOf(PrintLabel("K1", "KOPI", 12500, 2)), LabelPrintConfig(true, true, 80, 2))
        BluetoothPrinter.send(app, printer.mac, label)
        val sent = printer.sent()
        // HRI below (GS H 2), GS h 80, GS w 2, then GS k 73 (CODE128) with the SKU in code set B, once per copy.
        assertEquals(2, Regex("\u001DH\u0002\u001Dh\u0050\u001Dw\u0002\u001Dk\u0049\u0004\\{BK1").findAll(sent).count())
        // The price is printed in the rupiah format with dot thousands.
        assertTrue(sent.contains("Rp 12.500"))
    }

    @Test fun printingFailsWithTheCodesMessageWhenBluetoothIsOffOrNoPrinterIsChosen() = runBlocking {
        // on = false leaves Bluetooth off for this test.
        val printer = TestPrinter(on = false)
        sell()
        // A null counted amount still closes the shift and returns its id.
        val shiftId = repo.closeShiftForUser(repo.usersForLogin().first().id, null)!!
        // With no printer saved yet, printRecap returns null instead of a message.
        assertNull(ShiftPrinter.printRecap(app, repo, shiftId))
        repo.savePrinter(printer.mac, "RPP02", 58)
        // Once a printer is chosen, Bluetooth being off gives this message.
        assertEquals("Nyalakan Bluetooth dulu", ShiftPrinter.printRecap(app, repo, shiftId))
    }
}

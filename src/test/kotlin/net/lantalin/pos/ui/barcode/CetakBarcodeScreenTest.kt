package net.lantalin.pos.ui.barcode

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.UUID
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.showScreen
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Barcode labels go from the screen to a paired printer (Robolectric's Bluetooth shadows). */
@RunWith(AndroidJUnit4::class)
class CetakBarcodeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun labelsForAProductReachThePairedPrinter() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val repo = seededRepo()
        runBlocking { repo.saveProduct(ProductForm(null, "Kopi Bubuk", "", 0.0, units = listOf(UnitLine("KB01", "PCS", 1.0, 12500, 0)))).getOrThrow() }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("RPP02") }
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink

        showScreen { CetakBarcodeScreen(repo) {} }
        rule.onNodeWithText("Pilih Printer").performClick()
        rule.onNodeWithText("RPP02").performClick()
        rule.waitForText("Printer: RPP02")
        rule.waitForText("Kopi Bubuk")
        rule.onNodeWithText("Kopi Bubuk").performClick()
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Cetak 2 Label").performClick()
        rule.waitForText("2 label dikirim ke printer")

        val sent = String(ByteArray(sink.available()).also { sink.read(it) }, Charsets.ISO_8859_1)
        assertEquals(2, Regex("Kopi Bubuk").findAll(sent).count())
        assertTrue(sent.contains("KB01") && sent.contains("Rp 12.500"))
    }
}

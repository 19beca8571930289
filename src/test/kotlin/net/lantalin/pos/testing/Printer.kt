package net.lantalin.pos.testing

import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlin.concurrent.thread
import net.lantalin.pos.data.print.BluetoothPrinter
import org.robolectric.Shadows.shadowOf

/**
 * The Bluetooth printer under Robolectric's shadows: permission granted, adapter on (or off), one
 * bonded printer whose socket output is drained as it is written.
 */
class TestPrinter(on: Boolean = true) {
    val mac = "00:11:22:33:44:55"
    private val out = ByteArrayOutputStream()

    init {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(*BluetoothPrinter.requiredPermissions())
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(on)
        val device = adapter.getRemoteDevice(mac).also { shadowOf(it).setName("RPP02") }
        shadowOf(adapter).setBondedDevices(setOf(device))
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
        thread(isDaemon = true) {
            val b = ByteArray(512)
            runCatching { while (true) { val n = sink.read(b); if (n < 0) break; synchronized(out) { out.write(b, 0, n) } } }
        }
    }

    /** The bytes sent, as text, once a whole document (each ends with a 3-line feed, ESC d 3) has arrived. */
    fun sent(): String {
        repeat(500) {
            val b = synchronized(out) { out.toByteArray() }
            if (b.size >= 3 && b.takeLast(3) == listOf<Byte>(0x1B, 0x64, 3)) return String(b, Charsets.ISO_8859_1)
            Thread.sleep(10)
        }
        throw AssertionError("no document reached the printer")
    }
}

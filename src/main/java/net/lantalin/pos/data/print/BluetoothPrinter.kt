/*
 * Sends ESC/POS bytes to a paired thermal printer over classic Bluetooth (RFCOMM, the serial port
 * profile). It lists bonded devices, reports whether the adapter is on and whether the Bluetooth
 * permissions of this Android version are granted. send opens a socket to the printer's MAC on the
 * IO dispatcher, writes the bytes and closes it; failures throw with a message for the user.
 */
package net.lantalin.pos.data.print

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("MissingPermission")
object BluetoothPrinter {

    /** UUID standar Serial Port Profile. */
    private val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    fun requiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 31) arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)

    fun hasPermission(context: Context): Boolean = requiredPermissions().all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

    private fun adapter(context: Context): BluetoothAdapter? =
        context.getSystemService(BluetoothManager::class.java)?.adapter

    fun isEnabled(context: Context): Boolean = adapter(context)?.isEnabled == true

    fun pairedPrinters(context: Context): List<PairedPrinter> =
        adapter(context)?.bondedDevices.orEmpty().map { PairedPrinter(it.name ?: it.address, it.address) }
            .sortedBy { it.name }

    suspend fun send(context: Context, mac: String, bytes: ByteArray) = withContext(Dispatchers.IO) {
        val a = adapter(context)?.takeIf { it.isEnabled } ?: throw IOException("Nyalakan Bluetooth dulu")
        if (!hasPermission(context)) throw IOException("Izin Bluetooth belum diberikan")
        val device = a.getRemoteDevice(mac)
        if (Build.VERSION.SDK_INT < 31 ||
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        ) a.cancelDiscovery()
        try {
            device.createRfcommSocketToServiceRecord(SPP).use { s ->
                s.connect()
                s.outputStream.write(bytes)
                s.outputStream.flush()
            }
        } catch (e: IOException) {
            throw IOException("Gagal terhubung ke printer ${device.name ?: mac}", e)
        }
    }
}

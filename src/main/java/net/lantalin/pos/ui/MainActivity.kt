/*
 * Routes every hardware key through a fixed priority chain: ESC/Ctrl+W, Shift release, Space, cart
 * keys, Ctrl commands, Shift quantity entry, then scanner buffering. Each branch runs only while
 * its callback field is non-null, and scanCaptureEnabled gates everything after Ctrl+W. The first
 * branch that matches usually returns, so the order decides which handler wins a key. onCreate
 * takes the repository from the application and hands it to the Compose root.
 */
package net.lantalin.pos.ui

import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import net.lantalin.pos.PosApp
import net.lantalin.pos.ui.theme.PosTheme

/**
 * Aktivitas utama Compose. Juga menangani:
 * - Tombol ESC (dan Ctrl+W): diarahkan ke [escHandler] dan selalu dikonsumsi.
 * - Scanner barcode mode keyboard (HID): keystroke super-cepat diakumulasi dan dikirim ke
 *   [scanHandler] saat Enter/Tab diterima, selama [scanCaptureEnabled] aktif.
 */
class MainActivity : ComponentActivity() {
    /**
     * Receives a finished scan of at least two characters; while null, keystrokes are not buffered
     * at all.
     */
    var scanHandler: ((String) -> Unit)? = null
    var openSearchHandler: (() -> Unit)? = null

    /** Captures Delete/Forward-Delete/arrow keys for cart navigation. */
    var cartKeyHandler: ((Int) -> Boolean)? = null
    var commandKeyHandler: ((Int) -> Boolean)? = null
    /**
     * Called on key-down only; its Boolean result is ignored because the event is consumed either
     * way.
     */
    var escHandler: (() -> Boolean)? = null
    var qtyEntryHandler: ((Double) -> Boolean)? = null
    var scanCaptureEnabled: Boolean = false

    // --- Tangkap masukan scanner barcode ---
    private var lastScanAt = 0L
    /**
     * Collects characters that arrive within 500 ms of each other; reset on Space, on a terminator
     * key, or after a longer pause.
     */
    private val scanBuffer = StringBuilder()
    /**
     * Holds at most eight characters typed with Shift held; emptied on Shift release, on a cart
     * key, or when the quantity handler declines.
     */
    private val qtyBuffer = StringBuilder()

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // ESC diteruskan ke escHandler dan selalu dikonsumsi selama handler terpasang.
        if (event.keyCode == KeyEvent.KEYCODE_ESCAPE && escHandler != null) {
            // Key-up also returns true, so the matching release never reaches the default
            // dispatch.
            if (event.action == KeyEvent.ACTION_DOWN) escHandler?.invoke()
            return true
        }
        // Ctrl+W diperlakukan sama seperti ESC.
        if (event.keyCode == KeyEvent.KEYCODE_W && event.isCtrlPressed && escHandler != null) {
            if (event.action == KeyEvent.ACTION_DOWN) escHandler?.invoke()
            return true
        }
        // Melepas Shift mengosongkan buffer jumlah.
        if (event.action == KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || event.keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                // There is no return here, so the release still passes through the branches below.
                qtyBuffer.setLength(0)
            }
        }
        // Spasi membuka pencarian; buffer scanner dikosongkan lebih dulu.
        if (scanCaptureEnabled && openSearchHandler != null && event.action == KeyEvent.ACTION_DOWN &&
            (event.keyCode == KeyEvent.KEYCODE_SPACE)
        ) {
            scanBuffer.setLength(0)
            openSearchHandler?.invoke()
            return true
        }
        // Navigasi keranjang (Delete/Forward Delete/panah)
        // — jalan sebelum scanBuffer agar tombol navigasi tidak masuk aliran scanner.
        if (scanCaptureEnabled && cartKeyHandler != null && event.action == KeyEvent.ACTION_DOWN) {
            val code = event.keyCode
            // DPAD_UP..DPAD_RIGHT covers up, down, left and right; if the handler returns false
            // the key continues down the chain.
            if (code == KeyEvent.KEYCODE_DEL || code == KeyEvent.KEYCODE_FORWARD_DEL ||
                code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT
            ) {
                qtyBuffer.setLength(0)
                if (cartKeyHandler?.invoke(event.keyCode) == true) return true
            }
        }
        // Ctrl+tombol perintah; kombinasi Ctrl lain tidak diteruskan ke scanner.
        if (scanCaptureEnabled && commandKeyHandler != null && event.action == KeyEvent.ACTION_DOWN && event.isCtrlPressed) {
            // When the handler declines, a listed key falls back to the default dispatch.
            when (event.keyCode) {
                KeyEvent.KEYCODE_D,
                KeyEvent.KEYCODE_H,
                KeyEvent.KEYCODE_P,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_SLASH,
                KeyEvent.KEYCODE_NUMPAD_ENTER,
                KeyEvent.KEYCODE_K,
                KeyEvent.KEYCODE_L,
                KeyEvent.KEYCODE_R,
                KeyEvent.KEYCODE_S,
                KeyEvent.KEYCODE_T -> {
                    if (commandKeyHandler?.invoke(event.keyCode) == true) return true
                    return super.dispatchKeyEvent(event)
                }
                else -> return super.dispatchKeyEvent(event)
            }
        }
        // Shift+angka (atau titik/koma) mengetik jumlah untuk item.
        if (scanCaptureEnabled && qtyEntryHandler != null && event.action == KeyEvent.ACTION_DOWN && event.isShiftPressed) {
            val digit = when (event.keyCode) { in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> event.keyCode - KeyEvent.KEYCODE_0; in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> event.keyCode - KeyEvent.KEYCODE_NUMPAD_0; else -> -1 }
            val decimal = event.keyCode == KeyEvent.KEYCODE_PERIOD || event.keyCode == KeyEvent.KEYCODE_NUMPAD_DOT || event.keyCode == KeyEvent.KEYCODE_COMMA
            if (digit >= 0 || decimal) {
                // A decimal point is accepted once and only below seven characters, which leaves
                // room for a digit; a leading point becomes "0.".
                if (decimal && '.' !in qtyBuffer && qtyBuffer.length < 7) { if (qtyBuffer.isEmpty()) qtyBuffer.append('0'); qtyBuffer.append('.') }
                else if (digit >= 0 && qtyBuffer.length < 8) qtyBuffer.append(digit)
                // Every keystroke re-parses the whole buffer: Shift+1, Shift+period, Shift+5 give
                // "1", "1." and "1.5", so the handler receives 1.0, 1.0 again, then 1.5.
                val qty = qtyBuffer.toString().toDoubleOrNull() ?: 0.0
                // A zero value such as "0" or "0." is consumed without calling the handler, so
                // typing can continue.
                val handled = if (qty > 0.0) qtyEntryHandler?.invoke(qty) == true else true
                // On refusal the buffer restarts and false is returned without the default
                // dispatch.
                if (!handled) qtyBuffer.setLength(0)
                return handled
            }
        }
        if (scanCaptureEnabled && scanHandler != null && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_TAB -> {
                    val value = scanBuffer.toString()
                    // The buffer is cleared before the length check, so a lone stray character is
                    // dropped and not joined to the next scan.
                    scanBuffer.setLength(0)
                    // Only Tab/Enter after at least two buffered chars counts as a scanner burst.
                    if (value.length >= 2) {
                        scanHandler?.invoke(value)
                        return true                                     // Konsumsikan, jangan kirim ke pengolah lain
                    }
                    // Bare Enter (not Tab) falls back to commandKeyHandler.
                    if (event.keyCode != KeyEvent.KEYCODE_TAB &&
                        commandKeyHandler?.invoke(event.keyCode) == true
                    ) return true
                    return super.dispatchKeyEvent(event)
                }
                else -> {
                    val c = event.unicodeChar
                    if (c != 0) {
                        val now = SystemClock.elapsedRealtime()
                        // Characters at 1000 ms and 1020 ms share one buffer, and one at 1600 ms
                        // starts a fresh one; since lastScanAt starts at zero, the first character
                        // always starts fresh.
                        if (now - lastScanAt > 500) scanBuffer.setLength(0)   // jeda lama → mulai buffer baru
                        lastScanAt = now
                        scanBuffer.append(c.toChar())
                        // While capture is on, printable keys never reach super.dispatchKeyEvent;
                        // keys whose unicodeChar is 0 fall through to it.
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repo = (application as PosApp).repository
        setContent { PosTheme { AppRoot(repo) } }
    }
}

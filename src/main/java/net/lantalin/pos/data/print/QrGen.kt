/*
 * Turns text into black-and-white bitmaps with ZXing, as either a QR code or a CODE_128 barcode.
 * Both functions return null for blank text or for any encoding exception, such as content the
 * format cannot hold.
 */
package net.lantalin.pos.data.print

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrGen {
    /** Generate QR (Bitmap putih-hitam) dari [text]. Null kalau kosong atau gagal. */
    fun qr(text: String, size: Int = 240): Bitmap? {
        if (text.isBlank()) return null
        return try {
            // Error correction level M lets a scanner still read the code when about 15% of it is
            // damaged. MARGIN sets the quiet zone in modules.
            val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 1)
            val m = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
            val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            for (x in 0 until size) for (y in 0 until size) {
                bmp.setPixel(x, y, if (m.get(x, y)) Color.BLACK else Color.WHITE)
            }
            bmp
        } catch (_: Exception) { null }
    }

    /** Barcode CODE_128 dari [text]. Null kalau kosong atau gagal. */
    fun barcode128(text: String, width: Int = 320, height: Int = 90): Bitmap? {
        if (text.isBlank()) return null
        return try {
            val hints = mapOf(EncodeHintType.MARGIN to 2)
            val m = MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height, hints)
            // The bitmap uses the matrix's own size because ZXing widens a one-dimensional code
            // past the requested width when the content needs more modules.
            val w = m.width; val h = m.height
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            for (x in 0 until w) for (y in 0 until h) {
                bmp.setPixel(x, y, if (m.get(x, y)) Color.BLACK else Color.WHITE)
            }
            bmp
        } catch (_: Exception) { null }
    }
}

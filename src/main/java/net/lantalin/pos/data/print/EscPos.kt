/*
 * Chainable builder of an ESC/POS byte stream for thermal printers: every call appends its command
 * bytes and returns the builder, and bytes() hands back everything appended so far. Text is sent
 * as ISO-8859-1, so characters outside it print as '?'.
 */
package net.lantalin.pos.data.print

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream

class EscPos {
    private val out = ByteArrayOutputStream()

    private fun cmd(vararg b: Int) = apply { b.forEach { out.write(it) } }

    /** ESC @: reset printer ke default. */
    fun init() = cmd(0x1B, 0x40)
    fun alignLeft() = cmd(0x1B, 0x61, 0)
    fun alignCenter() = cmd(0x1B, 0x61, 1)
    fun bold(on: Boolean) = cmd(0x1B, 0x45, if (on) 1 else 0)
    /** Lebar & tinggi ganda (on) atau normal. */
    fun size(on: Boolean) = scale(if (on) 2 else 1)
    /** Pembesaran teks 1..3 (lebar dan tinggi), GS ! n. */
    fun scale(n: Int): EscPos { val k = n.coerceIn(1, 3) - 1; return cmd(0x1D, 0x21, (k shl 4) or k) }
    fun line(text: String) = apply { out.write(text.toByteArray(Charsets.ISO_8859_1)); out.write(0x0A) }
    fun feed(n: Int) = cmd(0x1B, 0x64, n.coerceIn(0, 255))

    /** Gambar hitam-putih (raster GS v 0); piksel gelap dicetak hitam. */
    fun image(bmp: Bitmap): EscPos {
        val wb = (bmp.width + 7) / 8
        cmd(0x1D, 0x76, 0x30, 0, wb and 0xFF, wb shr 8, bmp.height and 0xFF, bmp.height shr 8)
        for (y in 0 until bmp.height) for (xb in 0 until wb) {
            var v = 0
            for (bit in 0 until 8) {
                val x = xb * 8 + bit
                if (x < bmp.width) {
                    val c = bmp.getPixel(x, y)
                    if (Color.red(c) + Color.green(c) + Color.blue(c) < 384) v = v or (0x80 shr bit)
                }
            }
            out.write(v)
        }
        return this
    }

    /** QR bawaan printer (GS ( k): model 2, modul 6, koreksi M. */
    fun qr(text: String): EscPos {
        val d = text.toByteArray(Charsets.ISO_8859_1)
        val n = d.size + 3
        cmd(0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0)
        cmd(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6)
        cmd(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31)
        cmd(0x1D, 0x28, 0x6B, n and 0xFF, n shr 8, 0x31, 0x50, 0x30)
        out.write(d)
        return cmd(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30).line("")
    }

    /** Barcode CODE128 (GS k 73) set B; [hriPosition] 0 tanpa teks, 1 di atas, 2 di bawah. */
    fun code128(data: String, heightDots: Int, moduleWidth: Int, hriPosition: Int): EscPos {
        val d = "{B$data".toByteArray(Charsets.ISO_8859_1)
        cmd(0x1D, 0x48, hriPosition, 0x1D, 0x68, heightDots.coerceIn(1, 255), 0x1D, 0x77, moduleWidth.coerceIn(1, 6))
        cmd(0x1D, 0x6B, 73, d.size.coerceAtMost(255))
        out.write(d, 0, d.size.coerceAtMost(255))
        return line("")
    }

    fun bytes(): ByteArray = out.toByteArray()
}

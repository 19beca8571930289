/*
 * Renders an order as a 600-pixel-wide receipt bitmap, with black monospace text on white. build
 * works in two passes. First it turns the store header, order fields, items, totals, payments and
 * footer into a list of Row values, and sums each row's fixed height plus the optional footer code
 * to size the bitmap exactly. Then it walks the same rows with one shared y baseline, drawing each
 * row and advancing y by the same amount counted in the first pass. The two passes must stay in
 * step: a new Row kind needs both a height in the sum and a drawing branch, or text is cut off or
 * blank space is left.
 */
package net.lantalin.pos.data.print

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.db.isBonus
import net.lantalin.pos.data.db.isTebus
import net.lantalin.pos.domain.Fmt

/**
 * Merender struk ke [Bitmap] (monospace), lengkap dengan QR/barcode nomor invoice di footer.
 */
object ReceiptImage {

    /**
     * footerCode is matched exactly against "barcode" and "none"; any other value, including an
     * unknown one, falls back to a QR code.
     */
    data class Store(
        val name: String, val address: String, val phone: String, val footer: String,
        val footerCode: String = "qr",   // none | qr | barcode
    )

    /** Lebar bitmap (px). */
    private const val W = 600
    /**
     * These pixel sizes serve both as the height budget and as the y advance while drawing, so
     * changing one changes the layout and the bitmap size together.
     */
    private const val PAD = 28f               // margin kiri-kanan
    private const val LINE = 34f              // spasi antar baris
    private const val TITLE = 48f             // tinggi nama toko
    private const val SEP = 22f

    /**
     * Each Row kind maps to one fixed height: Title uses TITLE, Sep and Gap use SEP, and all
     * others use LINE.
     */
    private sealed interface Row {
        data class Title(val text: String) : Row
        data class Center(val text: String) : Row
        data class Left(val text: String, val bold: Boolean = false) : Row
        data class Two(val left: String, val right: String, val bold: Boolean = false) : Row
        data object Sep : Row
        data object Gap : Row
    }

    /**
     * Creates a new bitmap on every call; when payments is non-empty, it replaces the single
     * paid-amount line with one line per payment.
     */
    fun build(
        order: OrderEntity,
        items: List<OrderItemEntity>,
        store: Store,
        payments: List<OrderPaymentEntity> = emptyList(),
    ): Bitmap {
        // 1) Susun daftar baris dulu (biar tinggi bitmap bisa dihitung pas).
        val rows = buildList {
            add(Row.Title(store.name))
            if (store.address.isNotBlank()) add(Row.Center(store.address))
            if (store.phone.isNotBlank()) add(Row.Center("Telp: " + store.phone))
            add(Row.Sep)
            add(Row.Left("No   : " + order.invoiceNo))
            add(Row.Left("Tgl  : " + Fmt.human(order.createdAt)))
            add(Row.Left("Plgn : " + order.customerName))
            // The cashier line appears only when kasir is non-null and not blank.
            order.kasir?.takeIf { it.isNotBlank() }?.let { add(Row.Left("Kasir: $it")) }
            add(Row.Sep)
            for (item in items) {
                val tag = when {
                    item.isBonus -> " *GRATIS*"
                    item.isTebus -> " *TEBUS MURAH*"
                    else -> ""
                }
                add(Row.Left(item.name + tag))
                // Harga satuan setelah diskon, minimal 0.
                val harga = (item.price - item.diskon).coerceAtLeast(0L)
                add(Row.Two(
                    "${Fmt.qtyUnit(item.qty, item.unit)} x ${Fmt.ribuan(harga)}",
                    if (item.isBonus) "GRATIS" else Fmt.ribuan(item.total),
                ))
            }
            add(Row.Sep)
            // Subtotal is printed only when it differs from the grand total, so a receipt without
            // adjustments shows a single total.
            if (order.subTotal != order.grandTotal) add(Row.Two("Subtotal", Fmt.ribuan(order.subTotal)))
            if (order.diskonItem > 0) add(Row.Two("Diskon item", "-" + Fmt.ribuan(order.diskonItem)))
            if (order.discountTotal > 0) add(Row.Two("Diskon promo", "-" + Fmt.ribuan(order.discountTotal)))
            if (order.voucherTotal > 0) add(Row.Two("Voucher", "-" + Fmt.ribuan(order.voucherTotal)))
            // Exclusive tax is listed as a line of its own; inclusive tax appears only as a footer
            // note further down.
            if (order.tax > 0 && order.taxType == "exclusive") add(Row.Two("PPN", Fmt.ribuan(order.tax)))
            if (order.debtBefore > 0) add(Row.Two("Hutang lama", Fmt.ribuan(order.debtBefore)))
            // The printed grand total includes old debt: grandTotal 100000 with debtBefore 20000
            // prints 120000.
            add(Row.Two("GRAND TOTAL", Fmt.ribuan(order.grandTotal + order.debtBefore), bold = true))
            if (payments.isNotEmpty()) {
                payments.forEach { pay ->
                    val amt = if (pay.paymentType == "CASH") pay.amount + order.changeAmount else pay.amount
                    add(Row.Two("Bayar " + Fmt.payLabel(pay.paymentType, pay.note), Fmt.ribuan(amt)))
                }
            } else add(Row.Two("Bayar", Fmt.ribuan(order.paidAmount)))
            if (order.changeAmount > 0) add(Row.Two("Kembali", Fmt.ribuan(order.changeAmount)))
            if (order.debtAfter > 0) add(Row.Two("Hutang baru", Fmt.ribuan(order.debtAfter), bold = true))
            // This counts item lines, not quantities, and bonus items are counted too.
            add(Row.Two("Jumlah item", items.size.toString()))
            add(Row.Sep)
            // Footer: tiap baris yang tidak kosong jadi rata-tengah.
            store.footer.split("\n").filter { it.isNotBlank() }.forEach { add(Row.Center(it)) }
            // Catatan pajak inclusive.
            if (order.tax > 0 && order.taxType == "inclusive") {
                add(Row.Center("* Termasuk PPN " + Fmt.ribuan(order.tax)))
            }
            add(Row.Gap)
        }

        // Barcode/QR di footer (mengikuti setting), generate di awal agar tingginya kehitung.
        val code = when (store.footerCode) {
            "barcode" -> QrGen.barcode128(order.invoiceNo, 360, 90)
            "none" -> null
            else -> QrGen.qr(order.invoiceNo, 220)
        }
        // The caption is only drawn under a QR code; a barcode or no code gets no caption.
        val codeLabel = if (store.footerCode == "qr") "Scan untuk retur" else null

        // 2) Hitung tinggi total lalu gambar.
        val totalH = rows.sumOf { r ->
            when (r) { is Row.Title -> TITLE.toDouble(); is Row.Sep, is Row.Gap -> SEP.toDouble(); else -> LINE.toDouble() }
        }.toFloat() + 56f + (if (code != null) code.height + (if (codeLabel != null) 56f else 24f) else 0f)

        // Height example: Title 48 + ten LINE rows 340 + four Sep 88 + Gap 22 + top 56 = 554, plus
        // a 220 px QR and 56 px for its caption gives 830; toInt drops any fraction.
        val bmp = Bitmap.createBitmap(W, totalH.toInt(), Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        cv.drawColor(Color.WHITE)

        val mono = Typeface.MONOSPACE
        val monoBold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        val pTitle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK; textSize = 36f; typeface = monoBold; textAlign = Paint.Align.CENTER
        }
        val pCenter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK; textSize = 24f; typeface = mono; textAlign = Paint.Align.CENTER
        }
        val pLeft = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK; textSize = 25f; typeface = mono; textAlign = Paint.Align.LEFT
        }
        val pLeftBold = Paint(pLeft).apply { typeface = monoBold }
        val pRight = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK; textSize = 25f; typeface = mono; textAlign = Paint.Align.RIGHT
        }
        val pRightBold = Paint(pRight).apply { typeface = monoBold }
        val pSep = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 2f }

        // y is the text baseline; starting at 56 matches the 56 added in the height sum.
        var y = 56f
        for (r in rows) {
            when (r) {
                is Row.Title -> { cv.drawText(r.text, W / 2f, y, pTitle); y += TITLE }
                is Row.Center -> { cv.drawText(r.text, W / 2f, y, pCenter); y += LINE }
                is Row.Left -> { cv.drawText(r.text, PAD, y, if (r.bold) pLeftBold else pLeft); y += LINE }
                is Row.Two -> {
                    cv.drawText(r.left, PAD, y, if (r.bold) pLeftBold else pLeft)
                    // Both texts share one baseline; the right text ends at W - PAD because pRight
                    // is right-aligned.
                    cv.drawText(r.right, W - PAD, y, if (r.bold) pRightBold else pRight)
                    y += LINE
                }
                is Row.Sep -> {
                    // The line is drawn 10 px above the current baseline so it falls between the
                    // previous text and the next row.
                    cv.drawLine(PAD, y - 10f, W - PAD, y - 10f, pSep); y += SEP
                }
                is Row.Gap -> y += SEP
            }
        }
        // Barcode/QR berdasarkan pengaturan Footer: QR, Barcode, atau tanpa kode.
        code?.let { c ->
            cv.drawBitmap(c, (W - c.width) / 2f, y, null)
            // After the code bitmap, an 8 px gap plus the caption baseline 16 px lower fits inside
            // the 56 px reserved for the caption.
            y += c.height + 8f
            codeLabel?.let { cv.drawText(it, W / 2f, y + 16f, pCenter) }
        }
        return bmp
    }
}

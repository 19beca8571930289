/*
 * Draws an end-of-shift summary as a bitmap 720 pixels wide. build first adds up the height of
 * every block from the Data it gets, then creates the bitmap at that exact height. It paints a
 * navy header, then a white revenue card that overlaps it, then a stack of white rounded sections
 * spaced by GAP. Each section is drawn through section, which paints the card, title and divider
 * and hands the first row baseline to a lambda. The height constants used by secH must match the
 * offsets drawn inside section and the lambdas, or content is clipped or blank space is left.
 */
package net.lantalin.pos.data.print

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils

import net.lantalin.pos.domain.Fmt

object ShiftReportImage {

    private const val W = 720
    private const val PAD = 36f

    private val NAVY      = Color.parseColor("#0F172A")
    val PRIMARY   = Color.parseColor("#0F766E")
    val SOFT      = Color.parseColor("#F0FDFA")
    val INK       = Color.parseColor("#0F172A")
    val MUTED     = Color.parseColor("#64748B")
    private val BORDER    = Color.parseColor("#E2E8F0")
    val GREEN     = Color.parseColor("#16A34A")
    val RED       = Color.parseColor("#DC2626")
    private val BG        = Color.parseColor("#F1F5F9")

    /**
     * Builds a new anti-aliased sans-serif TextPaint on every call, so callers can change one
     * paint without affecting another.
     */
    private fun paint(size: Float, color: Int, bold: Boolean = false, align: Paint.Align = Paint.Align.LEFT) =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            this.color = color
            textAlign = align
            typeface = Typeface.create(Typeface.SANS_SERIF, if (bold) Typeface.BOLD else Typeface.NORMAL)
        }

    /**
     * Cuts the end of the text and adds an ellipsis when its width, measured with the given paint,
     * is more than width. This keeps long names inside the card edges.
     */
    fun ellipsize(text: String, p: TextPaint, width: Float): String =
        TextUtils.ellipsize(text, p, width, TextUtils.TruncateAt.END).toString()

    private fun drawStat(c: Canvas, x: Float, y: Float, label: String, value: String) {
        c.drawText(label, x, y, paint(20f, MUTED))
        c.drawText(value, x, y + 38f, paint(30f, INK, true))
    }

    /**
     * Paints a white card from top to top + height. The body lambda gets top + 116, the same value
     * as SEC_FIRST. The card's bottom is returned so the caller can start the next section GAP
     * below it.
     */
    private fun section(c: Canvas, top: Float, height: Float, title: String, body: (Float) -> Unit): Float {
        val bottom = top + height
        c.drawRoundRect(RectF(PAD, top, W - PAD, bottom), 24f, 24f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        c.drawText(title, PAD + 28f, top + 48f, paint(26f, INK, true))
        c.drawLine(PAD + 28f, top + 70f, W - PAD - 28f, top + 70f, Paint().apply {
            color = BORDER; strokeWidth = 2f
        })
        body(top + SEC_FIRST)
        return bottom
    }

    private const val TOP_ROW = 70f
    private const val ROW     = 48f
    private const val GAP     = 24f
    private const val SEC_FIRST  = 116f
    private const val SEC_BOTTOM = 32f
    /**
     * Height of a card with evenly spaced rows. For example, 3 rows give 116 + 2 × 48 + 32 = 244.
     */
    private fun secH(rows: Int, extra: Float = 0f) =
        SEC_FIRST + (rows - 1) * ROW + SEC_BOTTOM + extra

    fun build(d: Data): Bitmap {
        // There is always at least one payment row, because an empty list draws a placeholder.
        // Discount and tax each add a row. For example, 2 methods with a discount and no tax give
        // 3 rows.
        val paymentRows = d.payments.size.coerceAtLeast(1) + (if (d.diskon > 0) 1 else 0) +
                (if (d.pajak > 0) 1 else 0)
        val paymentsH = secH(paymentRows)
        // A non-null selisih adds one row plus 14 pixels. This matches the cy += 14f step taken
        // before the difference row is drawn.
        val cashH = if (d.cashLines.isEmpty()) 0f
        else secH(d.cashLines.size + (if (d.selisih != null) 1 else 0),
            extra = if (d.selisih != null) 14f else 0f)
        // Product rows are TOP_ROW apart. The extra 26 leaves room for the second text line drawn
        // at cy + 24 under the last product.
        val topH = if (d.topProducts.isEmpty()) 0f
        else (d.topProducts.size - 1) * TOP_ROW + SEC_FIRST + 26f + SEC_BOTTOM

        // The fixed part, 36 + 210 + 26 + 214 = 486, equals the y where the first section starts.
        // The 54 + 26 at the end leaves room for the footer, which is drawn 52 pixels below the
        // last section.
        val totalH = (
                PAD + 210f + 26f + 214f +
                        paymentsH + (if (cashH > 0f) GAP + cashH else 0f) + (if (topH > 0f) GAP + topH else 0f) +
                        54f + 26f
                ).toInt()

        val bmp = Bitmap.createBitmap(W, totalH, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(BG)

        val headerH = 270f
        val p = Paint().apply { color = NAVY }
        c.drawRect(0f, 0f, W.toFloat(), headerH, p)
        c.drawText("LAPORAN TUTUP KASIR", PAD, 58f, paint(22f, Color.parseColor("#5EEAD4"), true))
        val tHead = paint(40f, Color.WHITE, true)
        c.drawText(ellipsize(d.storeName, tHead, W - PAD * 2), PAD, 108f, tHead)
        val tSub = paint(24f, Color.parseColor("#CBD5E1"))
        val sub = "Kasir: ${d.kasir}" + if (d.device.isNotBlank()) "   •   Perangkat ${d.device}" else ""
        c.drawText(ellipsize(sub, tSub, W - PAD * 2), PAD, 150f, tSub)
        val tDate = paint(22f, Color.parseColor("#94A3B8"))
        c.drawText(ellipsize("${Fmt.human(d.openedAt)}  s/d  ${Fmt.human(d.closedAt)}", tDate, W - PAD * 2), PAD, 186f, tDate)

        // omzetTop is 226, so the card overlaps the 270-pixel header by 44 pixels and ends at 462.
        val omzetTop = headerH - 44f
        val cardBottom = omzetTop + 236f
        c.drawRoundRect(
            RectF(PAD, omzetTop, W - PAD, cardBottom),
            24f, 24f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        )
        c.drawText("Total Omzet", PAD + 28f, omzetTop + 50f, paint(24f, MUTED))
        c.drawText(Fmt.rupiah(d.omzet), PAD + 28f, omzetTop + 116f, paint(56f, PRIMARY, true))

        val statY = omzetTop + 166f
        // Integer division truncates the result. For example, omzet 100000 over 3 transactions
        // gives 33333. Zero transactions give 0 instead of dividing by zero.
        val avg = if (d.trx > 0) d.omzet / d.trx else 0L
        drawStat(c, PAD + 28f, statY, "Transaksi", "${d.trx}")
        drawStat(c, W / 2f, statY, "Rata-rata / nota", Fmt.rupiah(avg))

        var y = statY + 94f

        y = section(c, y, paymentsH, "Penerimaan per Metode") { top ->
            var cy = top
            // The placeholder row keeps the drawn rows equal to the coerceAtLeast(1) count used
            // for paymentsH.
            if (d.payments.isEmpty()) { line(c, cy, "Belum ada pembayaran", ""); cy += ROW }
            d.payments.forEach { (m, v) ->
                line(c, cy, m, Fmt.rupiah(v)); cy += ROW
            }
            if (d.diskon > 0) { line(c, cy, "Total diskon", "-" + Fmt.rupiah(d.diskon), muted = true); cy += ROW }
            // This is the last row, so cy is not advanced.
            if (d.pajak > 0) { line(c, cy, "Total PPN", Fmt.rupiah(d.pajak), muted = true) }
        }

        if (cashH > 0f) {
            y = section(c, y + GAP, cashH, "Rekap Kas Laci (Tunai)") { top ->
                var cy = top
                d.cashLines.forEach { (label, amount) ->
                    val bold = label.startsWith("Kas seharusnya") || label.startsWith("Kas fisik")
                    line(c, cy, label, Fmt.rupiah(amount), bold = bold); cy += ROW
                }
                d.selisih?.let { sel ->
                    cy += 14f
                    // A zero difference is green and any non-zero difference is red. Only positive
                    // values get an added "+" prefix.
                    val col = when { sel == 0L -> GREEN; else -> RED }
                    val label = when { sel == 0L -> "Selisih (pas)"; sel > 0L -> "Selisih (lebih)"; else -> "Selisih (kurang)" }
                    val fill = when { sel == 0L -> "#DCFCE7"; else -> "#FEE2E2" }
                    // The tinted band spans 34 pixels above to 16 pixels below the text baseline.
                    c.drawRoundRect(RectF(PAD + 16f, cy - 34f, W - PAD - 16f, cy + 16f), 12f, 12f,
                        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor(fill) })
                    c.drawText(label, PAD + 28f, cy, paint(25f, col, true))
                    c.drawText((if (sel > 0) "+" else "") + Fmt.rupiah(sel),
                        W - PAD - 28f, cy, paint(25f, col, true, Paint.Align.RIGHT))
                }
            }
        }

        if (topH > 0f) {
            y = section(c, y + GAP, topH, "Produk Terlaris") { top ->
                var cy = top
                val soft = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SOFT }
                d.topProducts.forEachIndexed { i, (name, sub, rev) ->
                    val badgeX = PAD + 28f + 16f
                    c.drawCircle(badgeX, cy + 5f, 18f, soft)
                    c.drawText("${i + 1}", badgeX, cy + 12f, paint(20f, PRIMARY, true, Paint.Align.CENTER))
                    // rightW is the revenue text width plus a 24-pixel margin. The name may use
                    // 656 − rightW − 112 pixels, the space from its left edge at x = 112 up to
                    // where the revenue text begins.
                    val rightW = paint(25f, INK, true).measureText(Fmt.rupiah(rev)) + 24f
                    val nameP = paint(25f, INK, true)
                    c.drawText(ellipsize(name, nameP, W - PAD - 28f - rightW - (PAD + 52f + 24f)),
                        PAD + 52f + 24f, cy - 4f, nameP)
                    c.drawText(sub, PAD + 52f + 24f, cy + 24f, paint(20f, MUTED))
                    c.drawText(Fmt.rupiah(rev), W - PAD - 28f, cy + 14f, paint(25f, INK, true, Paint.Align.RIGHT))
                    cy += TOP_ROW
                }
            }
        }

        // The footer shows the time the image is built, not the shift's close time.
        c.drawText(
            "Dikirim dari LantaLin  •  ${Fmt.human(Fmt.now())}",
            W / 2f, y + 52f, paint(20f, MUTED, align = Paint.Align.CENTER)
        )

        return bmp
    }

    /**
     * Draws one row, with the label left-aligned at PAD + 28 and the value right-aligned at W −
     * PAD − 28. muted changes only the colour, and bold is set separately.
     */
    private fun line(c: Canvas, y: Float, left: String, right: String,
                     bold: Boolean = false, muted: Boolean = false) {
        val color = if (muted) MUTED else INK
        c.drawText(left, PAD + 28f, y, paint(25f, color, bold))
        c.drawText(right, W - PAD - 28f, y, paint(25f, color, bold, Paint.Align.RIGHT))
    }

    /**
     * Empty cashLines or topProducts leave out that whole section. A null selisih leaves out only
     * the difference row.
     */
    data class Data(
        val storeName: String,
        val kasir: String,
        val device: String,
        val openedAt: String,
        val closedAt: String,
        val trx: Int,
        val omzet: Long,
        val diskon: Long,
        val pajak: Long,
        val payments: List<Pair<String, Long>>,
        val cashLines: List<Pair<String, Long>>,
        val selisih: Long?,
        val topProducts: List<Triple<String, String, Long>>,
    )
}

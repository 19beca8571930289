/*
 * Draws the purchase suggestion as a white bitmap 600 px wide, and also provides the aligned text
 * rows that PurchaseOrderDoc prints, so both outputs list the same quantity, unit and name. build
 * first works out the total height from the same step constants it later uses to move the baseline
 * y while drawing, so the two must change together.
 */
package net.lantalin.pos.data.print

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt

/**
 * Daftar Pesanan Belanja = SARAN pembelian (HANYA: jumlah + nama + satuan per supplier).
 * TIDAK ada harga / subtotal / total. Output bitmap (lebar 600).
 * Layout 2 kolom: JUMLAH + SATUAN (jumlah rata kanan) lalu NAMA.
 */
object PurchaseOrderImage {
    private const val W = 600
    private const val PAD = 28f
    private const val LINE = 38f
    private const val TITLE = 48f
    private const val SEP = 22f

    /** Baris pesanan (dua kolom sejajar) untuk teks thermal. Qty & satuan kiri, nama kanan. */
    fun orderLines(items: List<PosRepository.PurchaseItemDraft>): List<String> {
        if (items.isEmpty()) return emptyList()
        // Each column is as wide as its longest entry. For example, quantities "2" and "12" with
        // units "pcs" and "dus" give the rows " 2 pcs   Beras" and "12 dus   Gula".
        val qtyW = items.maxOf { Fmt.qty(it.qty).length }
        val unitW = items.maxOf { it.unit.trim().length }
        return items.map { d ->
            val q = Fmt.qty(d.qty).padStart(qtyW)
            val u = d.unit.trim().padEnd(unitW)
            // If every unit is blank, the unit column and its separating space are left out.
            val qtyUnit = if (unitW > 0) "$q $u" else q
            "$qtyUnit   ${d.name}"
        }
    }

    fun build(
        storeName: String,
        supplierName: String,
        dateText: String,
        items: List<PosRepository.PurchaseItemDraft>,
    ): Bitmap {
        val rows = orderLines(items)
        // Tinggi = header + baris + footer + margin bawah (sesuaikan bila header bertambah).
        val headerH = TITLE + LINE + (if (supplierName.isNotBlank()) LINE else 0f) +
            LINE + SEP
        // Height trace with a supplier and 3 rows: headerH = 48+38+38+38+22 = 184, contentH =
        // 56+184+114 = 354, and h = 414. The extra space leaves room for the footer rule and the
        // item count below the last row.
        val contentH = 56f + headerH + rows.size * LINE
        val h = (contentH + 60f).toInt().coerceAtLeast(200)

        val bmp = Bitmap.createBitmap(W, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)

        val mono = Typeface.MONOSPACE
        val boldMono = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        val ink = Color.BLACK

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ink; textSize = 36f; typeface = boldMono; textAlign = Paint.Align.CENTER
        }
        val center = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ink; textSize = 24f; typeface = mono; textAlign = Paint.Align.CENTER
        }
        val info = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ink; textSize = 27f; typeface = mono; textAlign = Paint.Align.LEFT
        }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 2f }

        var y = 56f
        c.drawText(storeName.ifBlank { "DAFTAR PESANAN" }, W / 2f, y, titlePaint)
        y += TITLE
        c.drawText("DAFTAR PESANAN", W / 2f, y, center)
        y += LINE
        if (supplierName.isNotBlank()) {
            c.drawText("Supplier: $supplierName", W / 2f, y, center); y += LINE
        }
        c.drawText(dateText, W / 2f, y, center); y += LINE
        // Each rule sits 10 px above the current baseline, in the gap below the previous text,
        // before SEP moves y down to the next text line.
        c.drawLine(PAD, y - 10f, W - PAD, y - 10f, linePaint); y += SEP

        rows.forEach { row ->
            c.drawText(row, PAD, y, info); y += LINE
        }

        c.drawLine(PAD, y - 10f, W - PAD, y - 10f, linePaint); y += SEP
        c.drawText("Jumlah item: ${items.size}", PAD, y, info)
        return bmp
    }
}

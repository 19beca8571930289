/*
 * Turns an order with its items and payments into a paid receipt, or a cart draft into an unpaid
 * note, as ESC/POS bytes. Each builder picks a column width from the paper size and chains calls
 * on one EscPos instance in a fixed top-to-bottom order: store header, info block, item lines,
 * totals, then footer. It returns the accumulated bytes. Before each block the text style is set,
 * and afterwards bold is turned off and scale reset to 1, so no block inherits the previous
 * block's style. Right-aligned amounts come from twoCol, and effW narrows the width for scaled
 * text.
 */
package net.lantalin.pos.data.print

import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.DraftEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.db.isBonus
import net.lantalin.pos.data.db.isTebus
import net.lantalin.pos.domain.Fmt

/** Penyusun dokumen ESC/POS. Lebar baris 48 karakter untuk kertas 80mm, 32 untuk 58mm. */
object ReceiptDoc {

    /**
     * Any footerCode other than "barcode" or "none" falls into the QR branch of build.
     */
    data class Store(
        val name: String,
        val address: String,
        val phone: String,
        val footer: String,
        /** Kode di bawah nota: "qr" | "barcode" | "none". */
        val footerCode: String = "qr",
    )

    /**
     * Gaya cetak struk. [scale] = pembesaran teks.
     * Default: nama toko besar tebal, sisanya normal.
     */
    data class TextStyle(val scale: Int = 1, val bold: Boolean = false)
    /**
     * Each field styles one block of build only; buildDraft ignores styles and uses fixed
     * formatting.
     */
    data class PrintStyle(
        val name: TextStyle = TextStyle(2, true),    // nama toko
        val address: TextStyle = TextStyle(1),       // alamat
        val phone: TextStyle = TextStyle(1),         // telepon
        val info: TextStyle = TextStyle(1, false),   // no nota/tgl/plgn/kasir
        val product: TextStyle = TextStyle(1),       // baris produk
        val total: TextStyle = TextStyle(1),         // subtotal/total/bayar
        val footer: TextStyle = TextStyle(1),        // pesan footer
    )

    /**
     * @param paper 58 or 80 — selects char width.
     * @param style opsional gaya teks (default = tampilan standar).
     */
    fun build(
        order: OrderEntity,
        items: List<OrderItemEntity>,
        store: Store,
        paper: Int,
        payments: List<OrderPaymentEntity> = emptyList(),
        style: PrintStyle = PrintStyle(),
    ): ByteArray {
        /**
         * Only paper values of 80 or more get 48 columns; every other value, including 0 or 57,
         * gets 32.
         */
        val w = if (paper >= 80) 48 else 32
        val p = EscPos().init()

        val sep = "-".repeat(w)

        p.alignCenter()
            .scale(style.name.scale).bold(style.name.bold).line(store.name).bold(false).scale(1)
        if (store.address.isNotBlank()) p.scale(style.address.scale).bold(style.address.bold).line(store.address).bold(false).scale(1)
        if (store.phone.isNotBlank()) p.scale(style.phone.scale).bold(style.phone.bold).line("Telp: ${store.phone}").bold(false).scale(1)
        p.line(sep)

        p.alignLeft().scale(style.info.scale).bold(style.info.bold)
        p.line("No   : ${order.invoiceNo}")
        p.line("Tgl  : ${Fmt.human(order.createdAt)}")
        p.line("Plgn : ${order.customerName}")
        /**
         * The cashier line is skipped when kasir is null or blank.
         */
        order.kasir?.takeIf { it.isNotBlank() }?.let { p.line("Kasir: $it") }
        p.bold(false).scale(1)
        p.line(sep)

        // Rincian produk. Bonus ditandai *GRATIS*, tebus murah ditandai *TEBUS MURAH*.
        // Lebar baris dikompensasi dengan scale agar rata kanan tetap pas di kertas.
        p.scale(style.product.scale).bold(style.product.bold)
        /**
         * With 48 columns at scale 2, rows are padded to 24 characters, which print at double
         * width and still reach the right edge.
         */
        val prw = effW(w, style.product.scale)
        for (item in items) {
            val tag = when {
                item.isBonus -> " *GRATIS*"
                item.isTebus -> " *TEBUS MURAH*"
                else -> ""
            }
            p.line("${item.name}$tag")
            // Harga satuan sudah terpotong diskon item.
            val net = (item.price - item.diskon).coerceAtLeast(0L)
            val unit = "  ${Fmt.qtyUnit(item.qty, item.unit)} x ${Fmt.ribuan(net)}"
            // Bonus lines print the word GRATIS in place of their stored total.
            val tot = if (item.isBonus) "GRATIS" else Fmt.ribuan(item.total)
            p.line(twoCol(unit, tot, prw))
        }
        p.bold(false).scale(1)
        p.line(sep)
        // Subtotal / diskon / GRAND TOTAL / bayar / kembali: tebal dan ukuran (scale) dari style.total.
        p.scale(style.total.scale)
        val trw = effW(w, style.total.scale)
        val tb = style.total.bold
        /**
         * Subtotal only appears when something makes it differ from the grand total.
         */
        if (order.subTotal != order.grandTotal) p.bold(tb).line(twoCol("Subtotal", Fmt.ribuan(order.subTotal), trw))
        if (order.diskonItem > 0) p.bold(tb).line(twoCol("Diskon item", "-${Fmt.ribuan(order.diskonItem)}", trw))
        if (order.discountTotal > 0) p.bold(tb).line(twoCol("Diskon promo", "-${Fmt.ribuan(order.discountTotal)}", trw))
        if (order.voucherTotal > 0) p.bold(tb).line(twoCol("Voucher", "-${Fmt.ribuan(order.voucherTotal)}", trw))
        /**
         * Only exclusive tax gets its own row; inclusive tax is noted in the footer instead.
         */
        if (order.tax > 0 && order.taxType == "exclusive") p.bold(tb).line(twoCol("PPN", Fmt.ribuan(order.tax), trw))
        if (order.debtBefore > 0) p.bold(tb).line(twoCol("Hutang lama", Fmt.ribuan(order.debtBefore), trw))
        // GRAND TOTAL selalu tebal (penegas).
        p.bold(true).line(twoCol("GRAND TOTAL", Fmt.ribuan(order.grandTotal + order.debtBefore), trw))
        if (payments.isNotEmpty()) {
            // CASH: tampilkan tunai yang diterima; kembalian dijelaskan di baris Kembali.
            payments.forEach { pay ->
                val show = if (pay.paymentType == "CASH") pay.amount + order.changeAmount else pay.amount
                p.bold(tb).line(twoCol("Bayar ${Fmt.payLabel(pay.paymentType, pay.note)}", Fmt.ribuan(show), trw))
            }
        } else p.bold(tb).line(twoCol("Bayar", Fmt.ribuan(order.paidAmount), trw))
        if (order.changeAmount > 0) p.bold(tb).line(twoCol("Kembali", Fmt.ribuan(order.changeAmount), trw))
        if (order.debtAfter > 0) p.bold(true).line(twoCol("Hutang baru", Fmt.ribuan(order.debtAfter), trw))
        /**
         * Counts item rows, not summed quantities.
         */
        p.bold(tb).line(twoCol("Jumlah item", items.size.toString(), trw)) // listing barang, ikut set "Tebal".
        p.bold(false).scale(1)
        p.line(sep)

        p.alignCenter().scale(style.footer.scale).bold(style.footer.bold)
        /**
         * Each newline-separated segment of the footer prints as its own centered line.
         */
        store.footer.split("\n").forEach { p.line(it) }
        /**
         * Inclusive tax is printed only as a note, since it is already inside the total.
         */
        if (order.tax > 0 && order.taxType == "inclusive")
            p.line("* Termasuk PPN ${Fmt.ribuan(order.tax)}")

        // Kembalikan font cetak ke normal sebelum blok kode (QR/barcode).
        p.bold(false).scale(1)
        p.alignCenter()
        when (store.footerCode) {
            "barcode" -> {
                // CODE128: lebar gambar menyesuaikan lebar kertas.
                val bw = if (w >= 48) 560 else 360
                p.feed(1)
                // If barcode generation yields null, neither the image nor the number is printed.
                QrGen.barcode128(order.invoiceNo, bw, 90)?.let { bmp ->
                    runCatching { p.image(bmp) } // gagal blit tak membatalkan cetak
                    p.line(order.invoiceNo)      // nomor tercetak di bawah barcode
                }
                p.feed(1)
            }
            "none" -> Unit // tanpa kode
            else -> { // "qr" (default)
                p.feed(1)
                // A QR failure is swallowed, so the caption and the final feed still print.
                runCatching { p.qr(order.invoiceNo) } // gagal QR tak membatalkan cetak
                p.line("Scan untuk retur")
            }
        }
        p.feed(3)
        return p.bytes()
    }

    /**
     * Nota pesanan (draft) yang belum dibayar — BUKAN struk bayar.
     * Isinya daftar menu + qty + total, plus label meja bila ada. Tanpa QR/barcode,
     * ditandai jelas "NOTA DRAFT".
     * Format mengikuti gaya [build]: rata kiri, dua-kolom, ikut lebar [paper].
     */
    fun buildDraft(draft: DraftEntity, lines: List<CartLineEntity>, store: Store, paper: Int): ByteArray {
        val w = if (paper >= 80) 48 else 32
        val p = EscPos().init()
        val sep = "-".repeat(w)

        // The draft uses size() rather than PrintStyle, so its header looks the same regardless of
        // settings.
        p.alignCenter().bold(true).size(true).line(store.name).size(false).bold(false)
        if (store.address.isNotBlank()) p.line(store.address)
        if (store.phone.isNotBlank()) p.line("Telp: ${store.phone}")
        p.line(sep)

        p.bold(true).size(true).line("NOTA DRAFT").size(false).bold(false)
        p.line("(Pesanan belum dibayar)")
        p.line(sep)

        p.alignLeft()
        p.line("Draft: ${draft.label}")
        p.line("Tgl  : ${Fmt.human(draft.createdAt)}")
        p.line("Plgn : ${draft.customerName}")
        draft.tableId?.takeIf { it.isNotBlank() }?.let { p.line("Meja : $it") }
        p.line(sep)

        for (ln in lines) {
            p.line(ln.name)
            val net = (ln.price - ln.diskon).coerceAtLeast(0L)
            // The line total is recomputed from the net price times qty, and any fractional part
            // of the product is dropped by toLong.
            val tot = (net * ln.qty).toLong()
            val unit = "  ${Fmt.qtyUnit(ln.qty, ln.unit)} x ${Fmt.ribuan(net)}"
            p.line(twoCol(unit, Fmt.ribuan(tot), w))
        }
        p.line(sep)
        // TOTAL comes from draft.total rather than from summing the printed line totals.
        p.bold(true).line(twoCol("TOTAL", Fmt.ribuan(draft.total), w)).bold(false)
        p.line(twoCol("Jumlah item", "${lines.size}", w))
        p.line(sep)

        p.alignCenter()
        p.line("*** NOTA DRAFT - BELUM DIBAYAR ***")
        // Unlike build, a blank footer is skipped entirely here, including the extra feed.
        if (store.footer.isNotBlank()) {
            p.feed(1)
            store.footer.split("\n").forEach { p.line(it) }
        }
        p.feed(3)
        return p.bytes()
    }

    /** Jumlah kolom efektif pada teks berskala [scale] (agar rata kanan tetap di tepi kertas). */
    private fun effW(w: Int, scale: Int): Int = (w / scale.coerceAtLeast(1)).coerceAtLeast(10)

    /**
     * When both texts plus one space exceed w, only the left text is cut. With w 32, a
     * 30-character left side and "12.000" on the right give 37 > 32, so the left keeps 25
     * characters, then one space, then the amount, for 32 in total. The gap is at least 1, so a
     * right text longer than w is never cut and the row overflows.
     */
    private fun twoCol(left: String, right: String, w: Int): String {
        val l = if (left.length + right.length + 1 > w) left.take((w - right.length - 1).coerceAtLeast(0)) else left
        val gap = (w - l.length - right.length).coerceAtLeast(1)
        return l + " ".repeat(gap) + right
    }
}

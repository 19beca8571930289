/*
 * Builds the byte stream for a thermal shift-closing report with a single EscPos builder, chained
 * top to bottom: a centered header, left-aligned totals, receipts per payment method, an optional
 * cash-drawer section, then the centered footer and a paper feed. Amounts are formatted with Fmt
 * and right-aligned by twoCol to the paper's character width.
 */
package net.lantalin.pos.data.print

import net.lantalin.pos.domain.Fmt

/**
 * Laporan tutup kasir termal — rekap shift: total transaksi, omzet,
 * diskon, PPN, rincian per metode bayar, dan rekap kas laci + selisih.
 *
 * Builder murni tanpa akses DB.
 */
object ShiftReportDoc {

    /**
     * @param payments rincian penerimaan per metode
     * @param cashLines baris rekap kas laci: nama + total Rp
     * @param selisih selisih tunai, null kalau tidak dicetak
     */
    fun build(
        store: ReceiptDoc.Store,
        kasir: String,
        openedAt: String,
        closedAt: String,
        trx: Int,
        omzet: Long,
        diskon: Long,
        pajak: Long,
        payments: List<Pair<String, Long>>,
        paper: Int,
        cashLines: List<Pair<String, Long>> = emptyList(),
        selisih: Long? = null,
    ): ByteArray {
        // Paper 80 mm or wider gets 48 columns and anything narrower gets 32; every rule line and
        // twoCol row uses this width.
        val w = if (paper >= 80) 48 else 32
        val p = EscPos().init().alignCenter()
        p.bold(true).size(true).line(store.name).size(false).bold(false)
        if (store.address.isNotBlank()) p.line(store.address)
        p.bold(true).line("LAPORAN TUTUP KASIR").bold(false)
        p.line("-".repeat(w))
        p.alignLeft()
        p.line("Kasir : $kasir")
        p.line("Buka  : ${Fmt.human(openedAt)}")
        p.line("Tutup : ${Fmt.human(closedAt)}")
        p.line("-".repeat(w))
        p.line(twoCol("Jumlah transaksi", "$trx", w))
        p.bold(true).line(twoCol("Total omzet", Fmt.ribuan(omzet), w)).bold(false)
        // Discount and tax rows print only when positive, so a zero total is left off.
        if (diskon > 0) p.line(twoCol("Total diskon", Fmt.ribuan(diskon), w))
        if (pajak > 0) p.line(twoCol("Total PPN", Fmt.ribuan(pajak), w))
        p.line("-".repeat(w))
        p.line("Rincian penerimaan:")
        if (payments.isEmpty()) {
            p.line("  (tidak ada)")
        } else {
            payments.forEach { (n, t) -> p.line(twoCol("  $n", Fmt.ribuan(t), w)) }
        }
        p.line("-".repeat(w))
        if (cashLines.isNotEmpty()) {
            p.line("Rekap kas laci:")
            cashLines.forEach { (n, t) -> p.line(twoCol("  $n", Fmt.ribuan(t), w)) }
            // Selisih prints only inside the cash section, so a non-null value is dropped when
            // cashLines is empty.
            if (selisih != null) {
                // A positive difference gets an explicit plus sign, while zero and negative values
                // get none added.
                val sign = if (selisih > 0) "+" else ""
                p.bold(true).line(twoCol("  Selisih", "$sign${Fmt.ribuan(selisih)}", w)).bold(false)
            }
            p.line("-".repeat(w))
        }
        p.alignCenter()
        store.footer.split("\n").forEach { p.line(it) }
        return p.feed(3).bytes()
    }

    // kiri dipotong kalau tidak muat; antar kolom minimal satu spasi
    private fun twoCol(left: String, right: String, width: Int): String {
        // Cuts the left text so that the right value plus one space fits; for example, width 32
        // with an 8-character right value leaves 23 characters for the left.
        val l = if (left.length + right.length + 1 > width)
            left.take((width - right.length - 1).coerceAtLeast(0)) else left
        // Pads each row to end exactly at width; if the right value alone exceeds width, the
        // one-space minimum makes the row longer.
        val gap = (width - l.length - right.length).coerceAtLeast(1)
        return l + " ".repeat(gap) + right
    }
}

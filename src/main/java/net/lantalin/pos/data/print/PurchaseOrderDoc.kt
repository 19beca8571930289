/*
 * Builds a supplier purchase suggestion as an ESC/POS byte stream: a centred header, optional
 * supplier line, date, item rows and an item count, each block framed by dash rules. The rows come
 * from PurchaseOrderImage.orderLines, so the thermal text and the bitmap share one column layout.
 */
package net.lantalin.pos.data.print

import net.lantalin.pos.data.repo.PosRepository

/**
 * Daftar Pesanan Belanja = SARAN pembelian (HANYA: jumlah, satuan, nama per supplier).
 * TIDAK ada harga / subtotal / total. Baris pesanan diambil dari PurchaseOrderImage.orderLines.
 */
object PurchaseOrderDoc {
    fun build(
        storeName: String,
        supplierName: String,
        dateText: String,
        items: List<PosRepository.PurchaseItemDraft>,
        paper: Int,
    ): ByteArray {
        // Width of the dash rules in characters. Paper of 80 mm or wider gets 48, and anything
        // narrower, such as 58, gets 32.
        val width = if (paper >= 80) 48 else 32
        val e = EscPos().init()
            .alignCenter().bold(true).size(true)
            .line(storeName.ifBlank { "DAFTAR PESANAN" })
            .size(false).bold(false)
            .line("DAFTAR PESANAN")
            .line("-".repeat(width))
            .alignLeft()

        if (supplierName.isNotBlank()) e.line("Supplier: $supplierName")
        e.line("Tgl : $dateText")
        e.line("-".repeat(width))

        // Dua kolom sejajar (qty kiri, nama kanan) — format IDENTIK dengan gambar PurchaseOrderImage.
        PurchaseOrderImage.orderLines(items).forEach { e.line(it) }

        e.line("-".repeat(width))
        e.line("Jumlah item: ${items.size}")
        e.feed(3)
        return e.bytes()
    }
}

/*
 * Turns a list of labels into one ESC/POS byte document, printing each copy as an optional bold
 * name, a CODE128 barcode of the SKU, then an optional large price.
 */
package net.lantalin.pos.data.print

import net.lantalin.pos.domain.Fmt

/**
 * Builder dokumen label barcode thermal (ESC/POS). Seluruh label di-build dalam memori
 * menjadi satu dokumen.
 */
object BarcodeDoc {

    fun build(labels: List<PrintLabel>, cfg: LabelPrintConfig): ByteArray {
        val e = EscPos().init().alignCenter()
        labels.forEach { lbl ->
            repeat(lbl.copies.coerceAtLeast(1)) {
                if (cfg.showName && lbl.name.isNotBlank()) {
                    e.bold(true).line(lbl.name.take(32)).bold(false)
                }
                e.code128(lbl.sku, cfg.heightDots, cfg.moduleWidth, 2)
                if (cfg.showPrice) {
                    e.size(true).line(Fmt.rupiah(lbl.price)).size(false)
                }
                e.feed(1)
            }
        }
        // Three blank lines follow the last label.
        e.feed(3)
        return e.bytes()
    }
}

/*
 * Computes the money figures of a sale from its lines plus order-level discount, voucher, costs
 * and tax, and gives the cash screen quick-pay amounts, change and shortage. Each Line derives its
 * gross, net and discount amounts from quantity and unit price. compute() sums those over the list
 * and returns them in Totals. All amounts are whole rupiah as Long, and fractional quantities are
 * rounded per line.
 */
package net.lantalin.pos.domain

import kotlin.math.roundToLong

/**
 * Hitung total transaksi — fungsi murni (tanpa Android), supaya mudah di-unit-test.
 *
 * Urutan:
 *   subtotal = Σ (qty × harga satuan)
 *   total    = subtotal − diskon-item − diskon-total − voucher + biaya-order + kirim (min. 0)
 *   pajak    = dihitung dari `total` bila persen pajak > 0 dan tipe pajak diisi
 *   grand    = total + pajak bila `exclusive`; selain itu grand = total
 */
object Pricing {

    const val TAX_EXCLUSIVE = "exclusive"   // pajak ditambahkan di atas total
    const val TAX_INCLUSIVE = "inclusive"   // pajak sudah termasuk harga → grand = total

    /** Satu baris belanja. [price] = harga per satuan jual. [diskon] = Δ harga per satuan. */
    data class Line(
        val sku: String,
        val name: String,
        val unit: String,
        val isi: Double,
        val qty: Double,
        val price: Long,
        val diskon: Long = 0L,   // Δ per satuan
    ) {
        /** Harga satuan efektif setelah diskon-item. */
        val netPrice: Long get() = (price - diskon).coerceAtLeast(0)
        /** Subtotal baris = qty × harga efektif. */
        val total: Long get() = (qty * netPrice).roundToLong()
        /** Subtotal mentah sebelum diskon-item (untuk hitung "Diskon Item" di ringkasan). */
        val grossTotal: Long get() = (qty * price).roundToLong()
        /** Nilai diskon-item total untuk baris ini. */
        val diskonTotal: Long get() = grossTotal - total
        /** Jumlah unit dasar (buat stok). */
        val qtyBase: Double get() = qty * isi
    }

    data class Totals(
        val subTotal: Long,
        val diskonItem: Long,
        val discountTotal: Long,
        val voucherTotal: Long,
        val orderCostTotal: Long,
        val shippingCost: Long,
        val tax: Long,
        val taxType: String?,
        val grandTotal: Long,
    ) {
        val itemCount: Int get() = 0
    }

    /**
     * @param taxPercent ≤ 0 = tanpa pajak.
     * @param taxType null = tanpa pajak; [TAX_EXCLUSIVE] → pajak ditambahkan ke grand total.
     */
    fun compute(
        lines: List<Line>,
        discountTotal: Long = 0,
        voucherTotal: Long = 0,
        orderCostTotal: Long = 0,
        shippingCost: Long = 0,
        taxPercent: Double = 0.0,
        taxType: String? = null,
    ): Totals {
        // Gross uses the undiscounted price, e.g. qty 2 at 10000 with diskon 1000 adds 20000 here
        // and 2000 to diskonItem; because netPrice is floored at 0, a per-unit discount above the
        // price removes exactly the line's gross.
        val subTotal = lines.sumOf { it.grossTotal }
        val diskonItem = lines.sumOf { it.diskonTotal }
        // Everything before tax, floored at zero: with only that line, 20000 − 2000 = 18000.
        val nonPajak = (subTotal + orderCostTotal + shippingCost - voucherTotal - discountTotal - diskonItem).coerceAtLeast(0)
        // Any type other than inclusive takes the plain percentage, e.g. 10% of 18000 is 1800.
        val pajak = when {
            taxPercent <= 0 || taxType == null -> 0L
            // Inclusive extracts the tax already inside the amount: 18000 × 10 / 110 ≈ 1636.36,
            // rounded to 1636, while grand stays 18000.
            taxType == TAX_INCLUSIVE ->
                (nonPajak * taxPercent / (taxPercent + 100.0)).roundToLong()
            else -> (nonPajak * taxPercent / 100.0).roundToLong()
        }
        // Only the exact exclusive constant adds the tax, giving 18000 + 1800 = 19800; any other
        // type keeps its computed tax in Totals but not in the grand total.
        val grand = (nonPajak + if (taxType == TAX_EXCLUSIVE) pajak else 0L).coerceAtLeast(0)
        // The tax type is reported only when some tax was charged; otherwise it is null.
        return Totals(subTotal, diskonItem, discountTotal, voucherTotal, orderCostTotal, shippingCost,
            pajak, taxType?.takeIf { pajak > 0 }, grand)
    }

    /** Saran nominal pembayaran TUNAI cepat: pembulatan ke atas ke kelipatan
     *  1rb/5rb/10rb/50rb/100rb berikutnya, maksimal 3 opsi (mis. grand 23750 → [24000, 25000, 30000]).
     *  Total ≤ 0 → kosong. */
    fun quickPayOptions(grandTotal: Long): List<Long> {
        if (grandTotal <= 0) return emptyList()
        val pecahan = longArrayOf(1000, 5000, 10000, 50000, 100000)
        // Keeps ascending insertion order and drops repeats, e.g. a total of 4200 gives 5000 from
        // both 1000 and 5000, so the result is [5000, 10000, 50000].
        val out = LinkedHashSet<Long>()
        for (p in pecahan) {
            // Rounds up to the next multiple of each denomination; an exact multiple equals the
            // total and is skipped, so 50000 yields only [100000].
            val atas = (kotlin.math.ceil(grandTotal.toDouble() / p) * p).toLong()
            if (atas > grandTotal) out += atas
            if (out.size >= 3) break
        }
        return out.toList()
    }

    /** Kembalian = bayar − total, tidak negatif. */
    fun change(paid: Long, grandTotal: Long): Long = (paid - grandTotal).coerceAtLeast(0)

    /** Kekurangan bayar (belum lunas) = total − bayar, tidak negatif. 0 kalau sudah lunas/lebih. */
    fun shortage(paid: Long, grandTotal: Long): Long = (grandTotal - paid).coerceAtLeast(0)
}

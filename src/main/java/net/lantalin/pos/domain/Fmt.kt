/*
 * Formats rupiah amounts, quantities, timestamps, payment labels and document numbers as
 * Indonesian-style text, with dot thousand separators and comma decimals. The three date formats
 * share one locale, so the output of now() is exactly what human() parses back. Receipt and
 * purchase numbers both shorten a yyyy-MM-dd date to yyMMdd and zero-pad a sequence the caller
 * supplies.
 */
package net.lantalin.pos.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

/** Formatter murni (tanpa Android): rupiah, angka, waktu. Bisa di-unit-test di JVM. */
object Fmt {

    /** Rp 15.000 — titik ribuan (id-ID). */
    fun rupiah(value: Long): String = "Rp " + ribuan(value)

    /** 15.000 */
    fun ribuan(value: Long): String {
        val neg = value < 0
        val digits = abs(value).toString()
        val sb = StringBuilder()
        // A dot goes before each digit whose count of remaining digits is a multiple of three,
        // e.g. 1234567 gets dots before the 2 and the 5, giving 1.234.567; the sign is removed
        // first, so no dot lands next to it.
        digits.forEachIndexed { i, c ->
            if (i > 0 && (digits.length - i) % 3 == 0) sb.append('.')
            sb.append(c)
        }
        return if (neg) "-$sb" else sb.toString()
    }

    /** Kuantitas: bilangan bulat tanpa desimal, bulatkan s.d. 2 desimal, koma desimal (id-ID). */
    fun qty(value: Double): String {
        // Rounds to hundredths first, e.g. 0.125 becomes 0.13, while 3.0 prints as 3 and 2.5
        // prints as 2,5.
        val r = Math.round(value * 100.0) / 100.0
        return if (r % 1.0 == 0.0) r.toLong().toString() else r.toString().replace('.', ',')
    }

    /** Kuantitas + satuan, mis. "3 PCS", "0,5 KG". Tanpa satuan → angkanya saja. */
    fun qtyUnit(value: Double, unit: String?): String {
        val s = unit?.trim().orEmpty()
        val q = qty(value)
        return if (s.isNotEmpty()) "$q $s" else q
    }

    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("id", "ID"))
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale("id", "ID"))
    private val human = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("id", "ID"))

    @Synchronized fun now(): String = stamp.format(Date())
    @Synchronized fun today(): String = day.format(Date())

    /** "2026-05-30 10:15:00" → "30 Mei 2026, 10:15"; format tak dikenal → teks aslinya. */
    @Synchronized fun human(value: String): String = try {
        // A null parse result falls back to the current time; a parse exception returns the input
        // unchanged.
        human.format(stamp.parse(value) ?: Date())
    } catch (_: Exception) {
        value
    }

    /** Label metode bayar ramah-baca. CASH/POIN/SALDO bawaan sistem; NON_TUNAI memakai
     *  [note] bila tidak kosong. Tipe lain memakai [note] bila ada, selain itu tipenya sendiri. */
    fun payLabel(type: String, note: String? = null): String = when (type) {
        "CASH" -> "Tunai"
        "NON_TUNAI" -> note?.takeIf { it.isNotBlank() } ?: "Non Tunai"
        "POIN" -> "Poin"
        "SALDO" -> "Saldo"
        else -> note?.takeIf { it.isNotBlank() } ?: type
    }

    fun uuid(): String = UUID.randomUUID().toString()

    /** No. struk — "kode-YYMMDD-urut" dengan urut 4 digit (mis. "1001-251025-0001"). */
    fun invoiceNo(deviceCode: String, dateYmd: String, sequence: Int): String {
        // Removing the dashes from 2025-10-25 gives 20251025, and dropping the first two
        // characters leaves 251025; a date shorter than eight digits is kept whole.
        val d = dateYmd.replace("-", "").let { if (it.length >= 8) it.substring(2) else it } // → yyMMdd
        // padStart only pads, so sequence 10000 prints all five digits.
        return "$deviceCode-$d-${sequence.toString().padStart(4, '0')}"
    }

    /** No. pembelian — "PB-YYMMDD-urut" dengan urut 3 digit. */
    fun purchaseNo(dateYmd: String, sequence: Int): String {
        val d = dateYmd.replace("-", "").let { if (it.length >= 8) it.substring(2) else it }
        return "PB-$d-${sequence.toString().padStart(3, '0')}"
    }
}

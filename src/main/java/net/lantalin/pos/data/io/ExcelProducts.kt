/*
 * Writes the product import template and reads a filled workbook (.xlsx) through fastexcel. The
 * first sheet has one header row and one row per unit; rows sharing a product name form one
 * product. A second sheet lists the customer groups (id, name), so each "Harga Jual - <group>"
 * column maps to its group id. The first price column is the base price; price columns of groups
 * that sheet does not list are skipped and reported as ignored.
 */
package net.lantalin.pos.data.io

import java.io.InputStream
import java.io.OutputStream
import net.lantalin.pos.data.db.TeamEntity
import org.dhatim.fastexcel.Workbook
import org.dhatim.fastexcel.reader.ReadableWorkbook

object ExcelProducts {

    /** Satu baris Excel = satu satuan produk; groupPrices: id kelompok → harga. */
    data class Row(
        val name: String,
        val sku: String,
        val unit: String,
        val isi: Double,
        val price: Long,
        val cost: Long,
        val groupPrices: Map<String, Long>,
        val category: String,
        val stock: Double,
        val minStock: Double,
    )

    private const val PRICE = "Harga Jual - "
    private const val TEAM_SHEET = "Kelompok"

    /** 0 → A, 25 → Z, 26 → AA. */
    fun colLetter(i: Int): String = (if (i >= 26) colLetter(i / 26 - 1) else "") + ('A' + i % 26)

    /** Kolom template: harga kelompok default (harga dasar) dulu, lalu kelompok lainnya. */
    fun templateHeaders(teams: List<TeamEntity>): List<String> {
        val def = teams.firstOrNull { it.isDefault }
        val prices = listOf(PRICE + (def?.name ?: "Umum")) + teams.filter { it != def }.map { PRICE + it.name }
        return listOf("Nama Produk", "Kategori", "Satuan", "Isi") + prices +
            listOf("Harga Modal", "Stok Awal", "Stok Minimal", "SKU / Barcode")
    }

    fun buildTemplate(out: OutputStream, teams: List<TeamEntity>) {
        val wb = Workbook(out, "LantaLin POS", "1.0")
        val ws = wb.newWorksheet("Produk")
        templateHeaders(teams).forEachIndexed { i, h -> ws.value(0, i, h); ws.style(0, i).bold().set() }
        val teamSheet = wb.newWorksheet(TEAM_SHEET)
        teamSheet.value(0, 0, "ID"); teamSheet.value(0, 1, "Kelompok")
        teams.forEachIndexed { i, t -> teamSheet.value(i + 1, 0, t.id); teamSheet.value(i + 1, 1, t.name) }
        wb.finish()
    }

    /** Baris produk dari workbook, plus judul kolom harga yang kelompoknya tidak dikenal. */
    fun parseWithMeta(input: InputStream): Pair<List<Row>, List<String>> = ReadableWorkbook(input).use { wb ->
        val teamIds = wb.findSheet(TEAM_SHEET).map { s ->
            s.read().drop(1).associate { text(it, 1).lowercase() to text(it, 0) }
        }.orElse(emptyMap())
        val sheet = wb.firstSheet.read()
        val head = sheet.firstOrNull() ?: return@use Pair(emptyList(), emptyList())
        val headers = (0 until head.cellCount).map { text(head, it) }
        fun col(vararg names: String) = headers.indexOfFirst { h -> names.any { h.equals(it, true) } }.takeIf { it >= 0 }
        val priceCols = headers.indices.filter { headers[it].startsWith(PRICE.trim(), true) }
        val base = priceCols.firstOrNull()
        val groupCols = priceCols.drop(1).associateWith { teamIds[headers[it].substringAfter("-").trim().lowercase()] }
        val ignored = groupCols.filterValues { it == null }.keys.map { headers[it] }
        val name = col("Nama Produk", "Nama")
        val rows = sheet.drop(1).mapNotNull { r ->
            fun num(i: Int?) = i?.let { text(r, it).replace(" ", "").toDoubleOrNull() }
            val n = name?.let { text(r, it) }.orEmpty()
            if (n.isBlank()) return@mapNotNull null
            Row(
                name = n,
                sku = col("SKU / Barcode", "SKU", "Barcode")?.let { text(r, it) }.orEmpty(),
                unit = col("Satuan")?.let { text(r, it) }.orEmpty(),
                isi = num(col("Isi")) ?: 1.0,
                price = num(base)?.toLong() ?: 0L,
                cost = num(col("Harga Modal"))?.toLong() ?: 0L,
                groupPrices = groupCols.mapNotNull { (i, id) -> num(i)?.let { v -> id?.let { it to v.toLong() } } }.toMap(),
                category = col("Kategori")?.let { text(r, it) }.orEmpty(),
                stock = num(col("Stok Awal")) ?: 0.0,
                minStock = num(col("Stok Minimal")) ?: 0.0,
            )
        }
        Pair(rows, ignored)
    }

    private fun text(r: org.dhatim.fastexcel.reader.Row, i: Int): String =
        r.getOptionalCell(i).map { it.text ?: "" }.orElse("").trim()
}

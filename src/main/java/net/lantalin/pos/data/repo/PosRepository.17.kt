/*
 * Imports spreadsheet rows as products. Rows are grouped by trimmed, case-insensitive name in
 * first-seen order. Each group then creates any missing category and units, becomes one product
 * form with one unit line per row, and is saved. Known category and unit names are loaded once and
 * updated after each save, so later groups don't create them again. A failure in one group is
 * recorded and the import moves on to the next group.
 */
package net.lantalin.pos.data.repo

import java.util.Locale
import net.lantalin.pos.data.io.ExcelProducts

// This excerpt holds the Excel product import of PosRepository. It groups rows by
// product name, saves any missing categories and units, builds the product form
// for each group and reports progress as it goes.
//
// Members of the class used here but declared in other parts:
//   suspend fun categoriesOnce(): List<CategoryEntity>
//   suspend fun saveCategory(id: String?, name: String): Result<Unit>
//   suspend fun unitsOnce(): List<UnitEntity>
//   suspend fun saveUnit(id: String?, name: String): Result<Unit>
//   suspend fun saveProduct(form: ProductForm): Result<Unit>
//   class ImportResult
//   class ProductForm
//   class UnitLine
class PosRepository {

    /**
     * Impor produk dari Excel ke database.
     *
     * Urutan per nama produk:
     *   1) pastikan kategori ada (kalau belum → tambah saat itu juga)
     *   2) pastikan tiap satuan ada (kalau belum → tambah saat itu juga)
     *   3) simpan produk + seluruh satuan sekaligus; stok dan stok minimum diambil
     *      dari baris dengan isi terkecil (isi <= 0 dianggap 1).
     *
     * @param rows    hasil ExcelProducts.readRows dari UI.
     * @param onProgress dipanggil (diproses, total) agar UI bisa tampil progres.
     * @return ringkasan hasil untuk ditampilkan ke user.
     */
    suspend fun importProductsFromExcel(
        rows: List<ExcelProducts.Row>,
        onProgress: ((Int, Int) -> Unit)?,
    ): ImportResult {
        var inserted = 0
        val errors = ArrayList<String>()

        // Categories are compared in lowercase and units in uppercase, both with Locale.ROOT. So
        // "Minuman" matches "minuman" and "pcs" matches "PCS" whatever the device locale is.
        val knownCategories = categoriesOnce().map { it.name.lowercase(Locale.ROOT) }.toMutableSet()
        val knownUnits = unitsOnce().map { it.name.uppercase(Locale.ROOT) }.toMutableSet()

        // Kelompokkan baris per nama produk (tanpa beda huruf besar/kecil)
        val groups = LinkedHashMap<String, MutableList<ExcelProducts.Row>>()
        for (row in rows) {
            // Rows with a blank name are dropped before grouping, so they count neither in the
            // total nor in the errors.
            if (row.name.isBlank()) continue
            val key = row.name.trim().lowercase(Locale.ROOT)
            groups.getOrPut(key) { ArrayList() }.add(row)
        }

        // The total counts product groups, not rows: rows named "Teh" and " teh " make one
        // product.
        val total = groups.size
        var done = 0
        // Reporting (0, total) first lets the UI size its progress display before any save.
        onProgress?.invoke(0, total)

        for ((_, group) in groups) {
            // A group's list is only created when a row is added to it, so first() never meets an
            // empty group.
            val head = group.first()
            try {
                // Only the first row with a non-blank category sets the category; the other rows'
                // categories are ignored.
                val category = group.firstOrNull { it.category.isNotBlank() }?.category ?: "Lainnya"
                if (!knownCategories.contains(category.lowercase(Locale.ROOT))) {
                    saveCategory(null, category)
                    knownCategories.add(category.lowercase(Locale.ROOT))
                }

                val units = group.map { r ->
                    val unit = r.unit.ifBlank { "PCS" }
                    if (!knownUnits.contains(unit.uppercase(Locale.ROOT))) {
                        saveUnit(null, unit)
                        knownUnits.add(unit.uppercase(Locale.ROOT))
                    }
                    UnitLine(
                        r.sku.ifBlank { null },
                        unit,
                        if (r.isi <= 0.0) 1.0 else r.isi,
                        r.price,
                        r.cost,
                        r.groupPrices,
                    )
                }

                // Satuan dasar = baris dengan isi terkecil
                val base = group.minByOrNull { if (it.isi <= 0.0) 1.0 else it.isi } ?: head
                // The name comes from the first row, untrimmed. Stock comes only from the base
                // row: with rows of isi 12 and 1, the isi 1 row supplies stock and minStock.
                val form = ProductForm(null, head.name, category, base.stock, base.minStock, units)

                val result = saveProduct(form)
                val failure = result.exceptionOrNull()
                if (failure != null) {
                    errors.add("${head.name}: ${failure.message}")
                } else {
                    inserted++
                }
            } catch (e: Exception) {
                errors.add(head.name + ": " + e.message)
            }
            // done also advances for failed groups, so the last callback is always (total, total).
            done++
            onProgress?.invoke(done, total)
        }

        // Failed is total minus inserted, which equals errors.size, because each group adds
        // exactly one error or one insert.
        return ImportResult(total, inserted, total - inserted, errors)
    }
}

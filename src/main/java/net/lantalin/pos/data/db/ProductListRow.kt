package net.lantalin.pos.data.db

/** Hasil ringkasan Manajemen Barang: 1 baris = 1 produk, varian digabung. */
data class ProductListRow(
    val id: String,
    val name: String,
    val category: String,
    val baseUnit: String,
    val baseQty: Double,
    val minStock: Double,
    val unitCount: Int,
    val minPrice: Long,
    val maxPrice: Long,
    val image: String? = null,
    val trackStock: Boolean = true,
)

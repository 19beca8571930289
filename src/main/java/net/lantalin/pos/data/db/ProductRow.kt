package net.lantalin.pos.data.db

/** Hasil join varian x produk untuk render katalog. */
data class ProductRow(
    val sku: String,
    val productId: String,
    val fullName: String,
    val category: String,
    val image: String?,
    val unit: String,
    val isi: Double,
    val price: Long,
    val qty: Double,
    val diskon: Long,
    val baseStock: Double = 0.0,
    val baseUnit: String = "",
)

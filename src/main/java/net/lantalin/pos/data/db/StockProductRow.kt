package net.lantalin.pos.data.db

/** Aggregate hasil query inventori: 1 baris per produk dalam satuan dasar. */
data class StockProductRow(
    val id: String,
    val name: String,
    val category: String,
    val baseUnit: String,   // satuan dasar produk
    val baseQty: Double,    // stok dalam satuan dasar
    val baseCost: Long      // HPP per satuan dasar
)

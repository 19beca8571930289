package net.lantalin.pos.data.db

/** Produk terlaris per rentang waktu. */
data class TopProductRow(
    val name: String,
    val baseUnit: String,
    val baseQty: Double,
    val total: Long,
    val trx: Int
)

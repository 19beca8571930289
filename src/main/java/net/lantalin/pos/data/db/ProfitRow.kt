package net.lantalin.pos.data.db

/** Rincian omzet dan HPP per produk (satuan dasar). */
data class ProfitRow(
    val name: String,
    val baseUnit: String,
    val baseQty: Double,
    val omzet: Long,
    val hpp: Long,
)

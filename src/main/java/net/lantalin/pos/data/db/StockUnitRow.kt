package net.lantalin.pos.data.db

/** Aggregate daftar / filter satuan per produk. */
data class StockUnitRow(
    val productId: String,
    val unit: String,       // nama satuan
    val isi: Double         // berapa satuan dasar
)

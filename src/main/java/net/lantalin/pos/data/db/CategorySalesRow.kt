package net.lantalin.pos.data.db

/** Penjualan per kategori. */
data class CategorySalesRow(val category: String, val omzet: Long, val qty: Double, val trx: Int)

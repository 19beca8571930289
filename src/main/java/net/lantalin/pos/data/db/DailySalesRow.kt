package net.lantalin.pos.data.db

/** Rangkuman transaksi per hari. */
data class DailySalesRow(val day: String, val total: Long, val trx: Int)

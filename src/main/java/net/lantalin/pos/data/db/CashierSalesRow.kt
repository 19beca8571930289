package net.lantalin.pos.data.db

/** Penjualan per kasir. */
data class CashierSalesRow(val kasir: String, val trx: Int, val omzet: Long)

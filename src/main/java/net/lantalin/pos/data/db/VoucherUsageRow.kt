package net.lantalin.pos.data.db

/** Laporan penggunaan voucher per code. */
data class VoucherUsageRow(val code: String, val count: Int, val total: Long)

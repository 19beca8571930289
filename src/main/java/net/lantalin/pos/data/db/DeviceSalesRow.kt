package net.lantalin.pos.data.db

/** Rangkuman penjualan per perangkat. */
data class DeviceSalesRow(val deviceId: String, val trx: Int, val omzet: Long)

/*
 * Query result row holding a transaction count plus omzet, diskon and pajak sums.
 */
package net.lantalin.pos.data.db

data class DaySummaryRow(val trx: Int, val omzet: Long, val diskon: Long, val pajak: Long)

/*
 * Plain result row pairing a row count with a Long total.
 */
package net.lantalin.pos.data.db

data class PurchaseSummaryRow(
    val cnt: Int,
    val total: Long
)

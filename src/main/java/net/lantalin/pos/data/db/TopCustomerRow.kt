/*
 * Plain result row, not a Room entity, holding one customer's transaction count, total and last
 * order.
 */
package net.lantalin.pos.data.db

data class TopCustomerRow(
    val customerName: String,
    val trx: Int,
    val total: Long,
    val lastOrder: String
)

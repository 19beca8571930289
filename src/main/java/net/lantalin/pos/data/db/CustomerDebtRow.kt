/*
 * Query result row pairing a customer with their outstanding debt amount.
 */
package net.lantalin.pos.data.db

data class CustomerDebtRow(val customerId: String, val customerName: String, val outstanding: Long)

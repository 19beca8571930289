/*
 * Plain data holder that pairs an expense category name with its Long amount.
 */
package net.lantalin.pos.data.db

data class ExpenseRow(val category: String, val amount: Long)

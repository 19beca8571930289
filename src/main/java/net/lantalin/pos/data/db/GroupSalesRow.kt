/*
 * Plain data holder for one group's sales total and its trx count.
 */
package net.lantalin.pos.data.db

data class GroupSalesRow(val groupName: String, val total: Long, val trx: Int)

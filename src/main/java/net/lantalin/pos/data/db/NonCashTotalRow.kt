/*
 * Plain data holder for an amount per bankId, where bankId may be null.
 */
package net.lantalin.pos.data.db

data class NonCashTotalRow(val bankId: String?, val amount: Long)

package net.lantalin.pos.data.db

/** Account with its current balance. */
data class AccountBalanceRow(
    val id: String,
    val name: String,
    val type: String,
    val openingBalance: Long,
    val isActive: Boolean,
    val balance: Long
)

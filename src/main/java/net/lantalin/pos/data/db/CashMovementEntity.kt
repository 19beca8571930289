package net.lantalin.pos.data.db

/** Mutasi saldo tunai sebuah akun kas. */
data class CashMovementEntity(
    val id: String,
    val accountId: String,
    val type: String,
    val category: String = "",
    val amount: Long,
    val note: String = "",
    val createdAt: String,
    val syncedAt: String? = null,
)

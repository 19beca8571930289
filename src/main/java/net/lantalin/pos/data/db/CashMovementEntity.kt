package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Mutasi saldo tunai sebuah akun kas. */
@Entity(tableName = "cash_movements")
data class CashMovementEntity(
    @PrimaryKey val id: String,
    val accountId: String,
    val type: String,
    val category: String = "",
    val amount: Long,
    val note: String = "",
    val createdAt: String,
    val syncedAt: String? = null,
)

package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A cash/bank account or digital wallet. */
@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey val id: String,
    val name: String,
    val type: String = "KAS",
    val openingBalance: Long = 0,
    val isActive: Boolean = true,
    val createdAt: String,
    val updatedAt: String,
    val syncedAt: String? = null
)

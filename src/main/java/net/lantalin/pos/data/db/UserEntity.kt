/*
 * Room entity for the "users" table: the PIN is kept only as pinHash, role defaults to "owner",
 * and updatedAt and syncedAt track changes and syncing.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val name: String,
    val username: String,
    val pinHash: String,
    val role: String = "owner",
    val code: String = "",        // kode kasir
    val createdAt: String,
    val updatedAt: String,
    val syncedAt: String? = null
)

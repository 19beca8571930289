/*
 * Room row for one customer. A non-null deletedAt marks a soft delete, and dirty flags a row
 * changed locally.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "customers")
data class CustomerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val teamId: String? = null,
    val points: Long = 0,
    val saldo: Long = 0,
    val updatedAt: String,
    val deletedAt: String? = null,
    val dirty: Boolean = false,
)

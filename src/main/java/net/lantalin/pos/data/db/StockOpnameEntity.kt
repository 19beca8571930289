/*
 * Defines the Room table stock_opnames, keyed by id, holding the recording user, note, pic,
 * itemCount and a status that defaults to APPROVE.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stock_opnames")
data class StockOpnameEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val userName: String,
    val note: String = "",
    val pic: String = "",
    val itemCount: Int = 0,
    val status: String = "APPROVE",
    val createdAt: String,
    val syncedAt: String? = null
)

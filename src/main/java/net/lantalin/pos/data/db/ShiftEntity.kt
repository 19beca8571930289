/*
 * Room row for a cashier shift, holding who opened it and when, the opening and closing cash
 * counts, and its status. A new shift defaults to OPEN, zero opening cash and null closing fields.
 */
package net.lantalin.pos.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shifts") data class ShiftEntity(@PrimaryKey val id: String, @ColumnInfo(name="user_id") val userId: String, @ColumnInfo(name="user_name") val userName: String, @ColumnInfo(name="opened_at") val openedAt: String, @ColumnInfo(name="closed_at") val closedAt: String? = null, @ColumnInfo(name="opening_cash") val openingCash: Long = 0L, @ColumnInfo(name="closing_cash") val closingCash: Long? = null, val status: String = "OPEN", @ColumnInfo(name="synced_at") val syncedAt: String? = null)

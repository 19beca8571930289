/*
 * Room row for one saved draft order in table drafts, keyed by its String id.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * customerName defaults to "Umum" and customerId to null unless given.
 */
@Entity(tableName = "drafts")
data class DraftEntity(
    @PrimaryKey val id: String,
    val label: String,
    val customerId: String? = null,
    val customerName: String = "Umum",
    val tableId: String? = null,
    val orderType: String? = null,
    val total: Long,
    val itemCount: Int,
    val createdAt: String,
)

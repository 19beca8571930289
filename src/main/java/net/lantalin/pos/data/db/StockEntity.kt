/*
 * Defines the Room table stocks, with one row per sku, linked to a productId and holding the
 * unit, isi, price, cost and a searchText column.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room builds a separate index on sku and another on updatedAt.
 */
@Entity(
    tableName = "stocks",
    indices = [Index("sku"), Index("updatedAt")]
)
data class StockEntity(
    @PrimaryKey val sku: String,
    val productId: String,
    val fullName: String,
    val category: String = "Lainnya",
    val image: String? = null,
    val unit: String = "PCS",
    val isi: Double = 1.0,
    val price: Long,
    val cost: Long = 0L,
    val isBase: Boolean = false,
    val sort: Int = 0,
    val searchText: String,
    val updatedAt: String,
    val deletedAt: String? = null
)

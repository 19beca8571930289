/*
 * Defines the Room table stock_movements, keyed by id, with one row per stock change of a sku,
 * recording stockBefore, qtyIn, qtyOut, price and createdAt.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stock_movements")
data class StockMovementEntity(
    @PrimaryKey val id: String,
    val sku: String,
    val productId: String = "",
    val refType: String,
    val refId: String? = null,
    val transactionType: String = "",
    val stockBefore: Double = 0.0,
    val qtyIn: Double = 0.0,
    val qtyOut: Double = 0.0,
    val price: Long = 0L,
    val userId: String? = null,
    val createdAt: String,
    val syncedAt: String? = null
)

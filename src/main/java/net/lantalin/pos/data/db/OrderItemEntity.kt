/*
 * Stores each order's line items as rows of order_items, linked to their parent orders row through
 * orderId.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting an order cascades to its items, and the orderId index keeps that cascade and per-order
 * lookups from scanning the whole table.
 */
@Entity(
    tableName = "order_items",
    foreignKeys = [ForeignKey(
        entity = OrderEntity::class, parentColumns = ["id"], childColumns = ["orderId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("orderId")],
)
data class OrderItemEntity(
    @PrimaryKey val id: String,
    val orderId: String,
    val sku: String,
    val name: String,
    val qty: Double,
    val unit: String,
    val isi: Double,
    val price: Long,
    val diskon: Long = 0,
    val cost: Long = 0,
    val total: Long,
)

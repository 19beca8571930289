/*
 * Room row for one purchase line, tied to its invoice through purchaseId, holding unit, isi,
 * quantity, cost and total.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchase_items")
data class PurchaseItemEntity(
    @PrimaryKey val id: String,
    val purchaseId: String,
    val sku: String,
    val name: String,
    val unit: String,
    val isi: Double,
    val qty: Double,
    val cost: Long,
    val total: Long
)

/*
 * Room table holding the SKUs of a discount, each with its own discount amount, cascade-deleted
 * along with the parent discount row.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/** Child rows untuk skema 'sku' (Diskon Produk) — 1 row per item terpilih + nilai diskonnya. */
@Entity(
    tableName = "discount_skus",
    primaryKeys = ["discountId", "sku"],
    foreignKeys = [ForeignKey(entity = DiscountEntity::class, parentColumns = ["id"], childColumns = ["discountId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("discountId")]
)
/**
 * diskon defaults to 0. A second row for the same discount and SKU breaks the composite key rather
 * than adding another amount.
 */
data class DiscountSkuEntity(
    val id: String,
    val discountId: String,
    val sku: String,
    val diskon: Long = 0
)

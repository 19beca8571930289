/*
 * Room table listing the SKUs a discount covers, one row per discount and SKU. Rows are deleted
 * automatically when their parent discount row is deleted.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Child rows untuk skema "group" (Diskon Jenis Barang) — daftar item barang
 * yang tercakup (TANPA angka diskon; itu di DiscountValueEntity).
 */
@Entity(
    tableName = "discount_items",
    primaryKeys = ["discountId", "sku"],
    foreignKeys = [ForeignKey(entity = DiscountEntity::class, parentColumns = ["id"], childColumns = ["discountId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("discountId")]
)
/**
 * id is an ordinary column, not the key. discountId is indexed, so lookups and cascade deletes by
 * discount avoid scanning the whole table.
 */
data class DiscountItemEntity(
    val id: String,
    val discountId: String,
    val sku: String
)

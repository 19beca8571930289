/*
 * Room table listing the SKUs a discount covers, one row per discount and SKU. Rows are deleted
 * automatically when their parent discount row is deleted.
 */
package net.lantalin.pos.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Child rows untuk skema "group" (Diskon Jenis Barang) — daftar item barang
 * yang tercakup (TANPA angka diskon; itu di DiscountValueEntity).
 */
@Entity(
    tableName = "discount_item",
    primaryKeys = ["discount_id", "sku"],
    foreignKeys = [ForeignKey(entity = DiscountEntity::class, parentColumns = ["id"], childColumns = ["discount_id"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("discount_id")]
)
/**
 * id is an ordinary column, not the key. discount_id is indexed, so lookups and cascade deletes by
 * discount avoid scanning the whole table.
 */
data class DiscountItemEntity(
    val id: String,
    @ColumnInfo(name = "discount_id") val discountId: String,
    val sku: String
)

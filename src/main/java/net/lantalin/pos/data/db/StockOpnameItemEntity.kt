/*
 * Room table holding one counted line per product per opname; deleting the parent
 * StockOpnameEntity row cascades to its items.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/** Snapshot item opname — tampil di riwayat beserta nama produk (produk bisa dihapus setelahnya). */
@Entity(
    tableName = "stock_opname_items",
    primaryKeys = ["opnameId", "productId"],
    foreignKeys = [ForeignKey(
        entity = StockOpnameEntity::class,
        parentColumns = ["id"], childColumns = ["opnameId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("opnameId")]
)
/**
 * The row key is opnameId plus productId rather than id, so one opname holds at most one row per
 * product.
 */
data class StockOpnameItemEntity(
    val id: String,           // UUID
    val opnameId: String,
    val productId: String,
    val sku: String,
    val name: String,
    val systemStok: Double,
    val countedStok: Double,
    val price: Long = 0,      // harga saat opname → untuk hitung rugi
    val createdAt: String
)

/*
 * Room entity for the products table, with one row per product and its stock counted in the base
 * unit. The text updatedAt and nullable deletedAt columns are indexed so queries can filter or
 * sort on them.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Barang (produk).
 * [image] = URL gambar; [baseQty] = stok dalam unit dasar [baseUnit].
 */
@Entity(
    tableName = "products",
    indices = [Index("updatedAt"), Index("deletedAt")],
)
/**
 * id is the only key, and callers must supply it. A product without a categoryId still gets the
 * "Lainnya" category name, and baseUnit defaults to "PCS".
 */
data class ProductEntity(
    @PrimaryKey val id: String,
    val name: String,
    val categoryId: String? = null,
    val category: String = "Lainnya",
    val image: String? = null,                      // URL
    val baseUnit: String = "PCS",
    val baseQty: Double = 0.0,                      // stok di unit dasar
    val minStock: Double = 0.0,
    val trackStock: Boolean = true,
    val updatedAt: String,
    val deletedAt: String? = null,
)

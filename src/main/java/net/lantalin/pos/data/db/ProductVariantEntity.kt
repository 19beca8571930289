/*
 * Room table row for a product's named variant, linked to its parent by an indexed productId, with
 * a signed price offset and sort order.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product_variants")
data class ProductVariantEntity(
    @PrimaryKey val id: String, // e.g. KOPI-PAHIT
    @androidx.room.ColumnInfo(index = true) val productId: String, // parent SKU
    val name: String, // e.g. Pahit, Gula
    val priceDelta: Long = 0, // markup/markdown harga (bisa +3000 dsb)
    val sort: Int = 0
)

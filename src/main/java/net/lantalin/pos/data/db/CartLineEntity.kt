package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Satu baris item di keranjang kasir; draftId "" = keranjang aktif. */
@Entity(tableName = "cart_lines")
data class CartLineEntity(
    @PrimaryKey val id: String,
    val draftId: String? = "",
    val sku: String,
    val name: String,
    val unit: String,
    val isi: Double,
    val qty: Double,
    val price: Long,
    val diskon: Long = 0,
    val sort: Int = 0,
)

package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Item per produk dalam 1 sesi retur. */
@Entity(tableName = "return_items")
data class ReturnItemEntity(
    @PrimaryKey val id: String,
    val returnId: String,
    val orderId: String,
    val sku: String,
    val name: String,            // snapshot
    val qty: Double,             // jumlah yang di-retur
    val unit: String,
    val isi: Double,
    val price: Long,             // harga satuan saat jual (snapshot dari order_item)
    val diskon: Long = 0L,       // diskon per baris (proporsional)
    val total: Long,             // qty * price - diskon (display)
)

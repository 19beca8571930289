package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// Retur & refund satu order.
@Entity(tableName = "returns")
data class ReturnEntity(
    @PrimaryKey val id: String,
    val orderId: String,
    val invoiceNo: String = "",
    val customerId: String? = null,
    val customerName: String = "Umum",
    val reason: String = "",
    val note: String = "",
    val solution: String,
    val total: Long, // nilai barang kembali
    val createdAt: String,
    val syncedAt: String? = null,
)

package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Satu pembayaran sebuah order (split bayar = beberapa baris). bankId = id metode bayar. */
@Entity(tableName = "order_payments", indices = [Index("orderId")])
data class OrderPaymentEntity(
    @PrimaryKey val id: String,
    val orderId: String,
    val paymentType: String,
    val amount: Long,
    val bankId: String? = null,
    val note: String? = null,
)

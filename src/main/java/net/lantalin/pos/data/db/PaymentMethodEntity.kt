package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Metode bayar non-tunai; accountId = rekening tujuan dana. */
@Entity(tableName = "payment_methods")
data class PaymentMethodEntity(
    @PrimaryKey val id: String,
    val name: String,
    val active: Boolean = true,
    val accountId: String? = null,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String,
)

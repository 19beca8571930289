package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Setoran hutang satu pelanggan (ledger piutang).
 */
@Entity(tableName = "receivable_payments")
data class ReceivablePaymentEntity(
    @PrimaryKey val id: String,
    val customerId: String,
    val customerName: String = "",
    val amount: Long,
    val note: String = "",
    val createdAt: String,
    val syncedAt: String? = null,
)

/*
 * Room row for table customer_ledgers: one customer ledger entry with its amount, the balance after it,
 * and optional references.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * LedgerDao queries use kind to keep each ledger apart.
 */
@Entity(
    tableName = "customer_ledgers",
    indices = [Index("kind"), Index("createdAt"), Index("customerId")],
)
data class LedgerEntity(
    @PrimaryKey val id: String,
    val customerId: String,
    val customerName: String = "",
    val kind: String,
    val type: String,
    val amount: Long,
    val balanceAfter: Long,
    val refType: String? = null,
    val refId: String? = null,
    val invoiceNo: String? = null,
    val note: String? = null,
    val createdAt: String,
)

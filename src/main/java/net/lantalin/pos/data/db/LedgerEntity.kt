/*
 * Room row for table ar_ledger: one customer ledger entry with its amount, the balance after it,
 * and optional references.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * LedgerDao queries use kind to keep each ledger apart.
 */
@Entity(tableName = "ar_ledger")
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

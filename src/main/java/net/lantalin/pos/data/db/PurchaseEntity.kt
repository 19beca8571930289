/*
 * Room row for one purchase invoice, with supplier details, invoice value, amount paid and sync
 * time.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Status defaults to PAID even when paidAmount stays at its default of zero.
 */
@Entity(tableName = "purchases")
data class PurchaseEntity(
    @PrimaryKey val id: String,
    val invoiceNo: String,
    val supplierId: String? = null,
    val supplierName: String = "",
    val note: String = "",
    val subTotal: Long = 0,             // Nilai barang pada faktur
    val paidAmount: Long = 0,           // Berapa yang dibayar saat faktur ini
    val status: String = "PAID",        // Bawaan "PAID" (lunas)
    val createdAt: String,
    val syncedAt: String? = null
)

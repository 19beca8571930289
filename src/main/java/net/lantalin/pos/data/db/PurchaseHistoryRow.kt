package net.lantalin.pos.data.db

// Baris riwayat beli: faktur, pemasok, tanggal, qty, satuan dan harga beli.
data class PurchaseHistoryRow(
    val invoiceNo: String,
    val supplierName: String,
    val createdAt: String,
    val qty: Double,
    val unit: String,
    val cost: Long
)

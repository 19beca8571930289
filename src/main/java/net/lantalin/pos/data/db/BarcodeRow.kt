package net.lantalin.pos.data.db

/** Barcode scan → product + sellable unit. */
data class BarcodeRow(
    val sku: String,
    val name: String,
    val unit: String,
    val price: Long
)

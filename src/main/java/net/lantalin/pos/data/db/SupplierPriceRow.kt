package net.lantalin.pos.data.db

/**
 * Riwayat pembelian per pemasok untuk SATU produk: harga pokok dari tiap pemasok
 * + kapan terakhir beli.
 */
data class SupplierPriceRow(
    val supplierName: String,     // nama supplier di pembelian
    val supplierId: String?,
    val times: Int,               // berapa kali beli dari pemasok ini utk produk ini
    val minCost: Long,            // harga pokok termurah
    val maxCost: Long,            // harga pokok termahal
    val lastAt: String,           // waktu pembelian terakhir
    val lastCost: Long
)

package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Aturan diskon (Diskon Jenis Barang & Diskon Produk).
 *
 * `tab` dan `skema` menentukan jenis diskon; `keterangan` berisi catatan
 * untuk pelanggan, default "".
 */
@Entity(tableName = "discounts")
data class DiscountEntity(
    @PrimaryKey val id: String,
    val name: String,
    val tab: String = "item",
    val skema: String = "sku",
    val jenisPotongan: String = "value",
    val start: String,
    val end: String? = null,
    val status: Int = 1,
    val keterangan: String = "",
    val createdAt: String,
    val updatedAt: String,
    val syncedAt: String? = null
)

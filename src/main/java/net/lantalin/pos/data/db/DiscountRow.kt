package net.lantalin.pos.data.db

/**
 * Row untuk daftar diskon di Settings — dengan hitungan item & grup.
 * `skema` ikut agar list bisa label jenis (Diskon Jenis Barang vs Diskon Produk).
 */
data class DiscountRow(
    val id: String,
    val name: String,
    val jenisPotongan: String,
    val start: String,
    val end: String?,
    val status: Int,
    val itemCount: Int,
    val groupCount: Int,
    val skema: String = ""
)

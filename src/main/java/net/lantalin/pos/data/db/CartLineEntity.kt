package net.lantalin.pos.data.db

/** Satu baris item di keranjang kasir. */
data class CartLineEntity(
    val id: String,
    val draftId: String? = null,
    val sku: String,
    val name: String,
    val unit: String,
    val isi: Double,
    val qty: Double,
    val price: Long,
    val diskon: Long = 0,
    val sort: Int = 0,
)

package net.lantalin.pos.data.db

/** Kategori produk. */
data class CategoryEntity(
    val id: String,
    val name: String,
    val updatedAt: String,
    val deletedAt: String? = null,
)

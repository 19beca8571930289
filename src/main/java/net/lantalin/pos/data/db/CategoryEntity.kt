package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Kategori produk. */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val updatedAt: String,
    val deletedAt: String? = null,
)

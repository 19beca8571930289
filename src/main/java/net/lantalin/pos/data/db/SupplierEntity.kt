package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Supplier = master kontak pemasok untuk pembelian/hutang (sisi keluar, kebalikan customers).
 * UUID + soft-delete + dirty & outbox seperti customers/products.
 */
@Entity(tableName = "suppliers", indices = [Index("name"), Index("phone")])
data class SupplierEntity(
    @PrimaryKey val id: String,       // UUID
    val name: String,
    val phone: String? = null,
    val address: String? = null,
    val updatedAt: String,
    val deletedAt: String? = null,
    val dirty: Boolean = false,
    val syncedAt: String? = null
)

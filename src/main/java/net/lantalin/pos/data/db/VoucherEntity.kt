/*
 * Room row for the vouchers table; a unique index keeps each voucher code on one row.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Voucher / diskon manual. */
@Entity(
    tableName = "vouchers",
    indices = [Index("code", unique = true)],
)
/**
 * quota and used default to zero, and syncedAt starts as null.
 */
data class VoucherEntity(
    @PrimaryKey val id: String,
    val code: String,
    val amount: Long,       // potongan, rupiah
    val quota: Int = 0,     // kuota total
    val used: Int = 0,      // jumlah terpakai
    val isActive: Boolean = true,
    val createdAt: String,
    val updatedAt: String,
    val syncedAt: String? = null,
)

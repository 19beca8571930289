/*
 * Room entity for the "units" table that soft-deletes: setting deletedAt marks a unit removed
 * while its row stays.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey val id: String,
    val name: String,
    /** Waktu perubahan terakhir. */
    val updatedAt: String,
    /** Tombstone: terisi bila unit sudah dihapus. */
    val deletedAt: String? = null
)

package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cursor sinkronisasi: waktu server terakhir yang berhasil per tabel. */
@Entity(tableName = "sync_state")
data class SyncStateEntity(
    @PrimaryKey val entity: String,
    val lastPulled: String? = null,
    val lastOkAt: String? = null
)

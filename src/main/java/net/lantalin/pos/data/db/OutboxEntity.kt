package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Antrean kirim ke server: satu baris per perubahan (PENDING sampai terkirim). */
@Entity(tableName = "outbox")
data class OutboxEntity(
    @PrimaryKey val id: String,
    val entity: String,
    val entityId: String,
    val payload: String,
    val status: String = "PENDING",
    val attempts: Int = 0,
    val lastError: String? = null,
    val nextRetryAt: Long? = null,
    val createdAt: String,
    val sentAt: String? = null,
)

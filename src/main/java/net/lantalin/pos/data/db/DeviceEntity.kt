package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Identitas terminal + pairing. */
@Entity(tableName = "devices")
data class DeviceEntity(
    @PrimaryKey val id: String,
    val code: String,
    val mode: String,
    val serverUrl: String? = null,
    val licenseKey: String? = null,
    val activatedAt: String? = null,
    val createdAt: String,
)

/*
 * Room entity for the "teams" table; isDefault starts false, so any default team must be marked
 * explicitly.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "teams")
data class TeamEntity(
    @PrimaryKey val id: String,
    val name: String,
    val isDefault: Boolean = false
)

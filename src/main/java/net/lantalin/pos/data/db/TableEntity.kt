/*
 * Room entity for the "tables" table: each row is a named dining table grouped by area, which
 * defaults to "Umum".
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tables")
data class TableEntity(
    @PrimaryKey val id: String,
    val name: String,
    val area: String = "Umum",
    // Order yang sedang terikat ke meja ini.
    val occupiedOrderId: String? = null
)

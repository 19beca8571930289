/*
 * Holds one price per sku and team; the composite primary key forbids a duplicate pair.
 */
package net.lantalin.pos.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "price_groups",
    primaryKeys = ["sku", "teamId"],
)
data class PriceGroupEntity(
    val sku: String,
    val teamId: String,
    @ColumnInfo(defaultValue = "0")
    val price: Long,
)

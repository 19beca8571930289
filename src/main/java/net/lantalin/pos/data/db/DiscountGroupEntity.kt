/*
 * Room table linking a discount to the groups it covers, stored as one row per discount_id and
 * team_id pair.
 */
package net.lantalin.pos.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Child rows untuk skema "group" (Diskon Jenis Barang) — daftar grup yang
 * tercakup.
 */
@Entity(
    tableName = "discount_group",
    primaryKeys = ["discount_id", "team_id"]
)
/**
 * The composite key makes each pair unique, so adding the same team_id twice to one discount
 * conflicts.
 */
data class DiscountGroupEntity(
    @ColumnInfo(name = "discount_id") val discountId: String,
    @ColumnInfo(name = "team_id") val teamId: String
)

/*
 * Room table linking a discount to the groups it covers, stored as one row per discountId and
 * teamId pair.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity

/**
 * Child rows untuk skema "group" (Diskon Jenis Barang) — daftar grup yang
 * tercakup.
 */
@Entity(
    tableName = "discount_groups",
    primaryKeys = ["discountId", "teamId"]
)
/**
 * The composite key makes each pair unique, so adding the same teamId twice to one discount
 * conflicts.
 */
data class DiscountGroupEntity(
    val discountId: String,
    val teamId: String
)

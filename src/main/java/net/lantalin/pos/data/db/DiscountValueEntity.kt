/*
 * Room table of quantity tiers for a discount, where each row carries a potongan for the range
 * fromQty to untilQty. Rows are deleted along with their parent discount.
 */
package net.lantalin.pos.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Child rows untuk skema "group" (Diskon Jenis Barang) — baris potongan berjenjang
 * [fromQty, untilQty].
 */
@Entity(
    tableName = "discount_value",
    primaryKeys = ["discount_id", "from_qty"],
    foreignKeys = [ForeignKey(entity = DiscountEntity::class, parentColumns = ["id"], childColumns = ["discount_id"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("discount_id")]
)
/**
 * from_qty is part of the key, so two tiers of one discount cannot start at the same quantity (1–4
 * and 1–10 would clash). untilQty defaults to null and potongan to 0.
 */
data class DiscountValueEntity(
    val id: String,
    @ColumnInfo(name = "discount_id") val discountId: String,
    @ColumnInfo(name = "from_qty") val fromQty: Double,
    @ColumnInfo(name = "until_qty") val untilQty: Double? = null,
    val potongan: Long = 0
)

/*
 * Room table of quantity tiers for a discount, where each row carries a potongan for the range
 * fromQty to untilQty. Rows are deleted along with their parent discount.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Child rows untuk skema "group" (Diskon Jenis Barang) — baris potongan berjenjang
 * [fromQty, untilQty].
 */
@Entity(
    tableName = "discount_values",
    primaryKeys = ["discountId", "fromQty"],
    foreignKeys = [ForeignKey(entity = DiscountEntity::class, parentColumns = ["id"], childColumns = ["discountId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("discountId")]
)
/**
 * fromQty is part of the key, so two tiers of one discount cannot start at the same quantity (1–4
 * and 1–10 would clash). untilQty defaults to null and potongan to 0.
 */
data class DiscountValueEntity(
    val id: String,
    val discountId: String,
    val fromQty: Double,
    val untilQty: Double? = null,
    val potongan: Long = 0
)

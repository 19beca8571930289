package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Struk/order yang dicatat di DB lokal. */
@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey val id: String,
    val invoiceNo: String,
    val deviceId: String,
    val customerId: String? = null,
    val customerName: String = "Umum",
    val teamId: String? = null,
    val orderType: String? = null,
    val tableId: String? = null,
    val createdAt: String,
    val subTotal: Long,
    val diskonItem: Long = 0,
    val discountTotal: Long = 0,
    val voucherTotal: Long = 0,
    val voucherCode: String? = null,
    val orderCostTotal: Long = 0,
    val shippingCost: Long = 0,
    val tax: Long = 0,
    val taxType: String? = null,
    val grandTotal: Long,
    val paidAmount: Long = 0,
    val changeAmount: Long = 0,
    val debtBefore: Long = 0,
    val debtAfter: Long = 0,
    val status: String = "DONE",
    val kasir: String? = null,
    val syncedAt: String? = null,
    val serverId: String? = null,
)

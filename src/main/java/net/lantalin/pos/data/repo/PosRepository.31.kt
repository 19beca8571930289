/*
 * Defines the value types the repository passes around (sale result, return line input,
 * quantity-discount details with tiers, store profile) plus RemoteGate, the port it uses to reach
 * sync; the class holds no state or methods.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.sync.RemoteCustomer

class PosRepository {

    /**
     * payments defaults to an empty list, so a sale built without payment rows still constructs.
     */
    data class SaleResult(
        val order: OrderEntity,
        val items: List<OrderItemEntity>,
        val payments: List<OrderPaymentEntity> = emptyList(),
    )

    data class ReturnLineInput(
        val sku: String,
        val name: String,
        val unit: String,
        val isi: Double,
        val price: Long,
        val diskon: Long,
        val qty: Double,
    )

    data class QtyDiscountDetail(
        val id: String,
        val name: String,
        val start: String,
        val end: String?,
        val status: Int,
        val jenisPotongan: String,
        val skema: String,
        val teamIds: List<String>,
        val items: List<DiscountItemDraft>,
        val tiers: List<QtyTierDraft>,
    )

    data class QtyTier(
        val fromQty: Double,
        val untilQty: Double?,
        val potongan: Long,
    )

    /**
     * Same fields as QtyTier but a separate type, so converting between them means copying each
     * field explicitly.
     */
    data class QtyTierDraft(
        val fromQty: Double,
        val untilQty: Double?,
        val potongan: Long,
    )

    /**
     * footerCode falls back to "qr" when the caller passes none.
     */
    data class StoreProfile(
        val name: String,
        val address: String,
        val phone: String,
        val footer: String,
        val footerCode: String = "qr",
    )

    /** Port sinkronisasi yang dipakai repo. */
    interface RemoteGate {
        fun isOnline(): Boolean
        /** Bangunkan sinkronisasi. */
        fun kick()
        /**
         * The three suspend members must be called from a coroutine, while isOnline and kick are
         * plain calls.
         */
        suspend fun applyLedger(rows: List<LedgerEntity>)
        suspend fun fetchOrder(invoiceNo: String)
        suspend fun customerStatus(customerId: String): RemoteCustomer?
    }

}

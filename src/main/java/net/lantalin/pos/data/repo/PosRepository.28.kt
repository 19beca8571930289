/*
 * Stores sync records in an outbox table through SalesDao, builds an order's JSON payload by hand
 * with string templates, and defines the active promo types. ActiveQtyPromo.amount turns a promo's
 * tiers into a discount amount.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val sales: SalesDao,
) {
    // Argumen `entity` adalah kolom entity di tabel outbox.
    private suspend fun enqueue(entity: String, entityId: String, payload: String) {
        // Each outbox row gets a fresh id from Fmt.uuid() and a timestamp from Fmt.now(). The
        // entity, entityId and payload are stored as given.
        sales.insertOutbox(
            OutboxEntity(
                id = Fmt.uuid(),
                entity = entity,
                entityId = entityId,
                payload = payload,
                createdAt = Fmt.now(),
            )
        )
    }

    private fun orderPayload(order: OrderEntity, items: List<OrderItemEntity>): String {
        // Each item becomes one JSON object and the objects are joined with commas, so an empty
        // list gives "items":[].
        val itemsJson = items.joinToString(",") { i ->
            """{"sku":"${i.sku}","qty":${i.qty},"price":${i.price},"diskon_item":${i.diskonItem},"diskon_type":"${i.diskonType}","subtotal":${i.subtotal}}"""
        }
        // customer_id and tax_type are quoted when present and written as JSON null otherwise.
        // Every other field is placed into the text as it is.
        return """{"id":"${order.id}","invoice_no":"${order.invoiceNo}","created_at":"${order.createdAt}","customer_id":${order.customerId?.let { "\"$it\"" } ?: "null"},"sub_total":${order.subTotal},"diskon_item":${order.diskonItem},"tax":${order.tax},"tax_type":${order.taxType?.let { "\"$it\"" } ?: "null"},"grand_total":${order.grandTotal},"paid_amount":${order.paidAmount},"items":[$itemsJson]}"""
    }

    /**
     * Promo buy-x-get-y yang aktif: beli [buyQty] unit [triggerSku] → dapat [getQty] unit
     * [rewardSku] gratis.
     */
    data class ActiveBxgy(
        val id: String,
        val name: String,
        val triggerSku: String,
        val buyQty: Double,
        val rewardSku: String,
        val rewardName: String,
        val rewardUnit: String,
        val rewardIsi: Double,
        val getQty: Double,
    )

    /**
     * Beli salah satu item pemicu → tebus item [tebusSku] dengan harga promo [tebusPrice].
     */
    data class ActiveTebus(
        val id: String,
        val name: String,
        val triggerSkus: Set<String>,
        val tebusSku: String,
        val tebusName: String,
        val tebusUnit: String,
        val tebusIsi: Double,
        val tebusPrice: Long,
        val maxQty: Double,
    )

    /**
     * Promo qty/spend. Tier dipilih dari total qty (skema qty_*) atau total belanja (skema lain).
     */
    data class ActiveQtyPromo(
        val id: String,
        val name: String,
        val jenisPotongan: String,
        val skema: String,
        val targetSkus: Set<String>,
        val tiers: List<QtyTier>,
    ) {
        /** Besar potongan terhadap total qty sasaran [totalQty] & total belanja. */
        fun amount(totalQty: Double, totalBelanja: Long): Long {
            // qty_* → tier berdasar total qty; selain itu → total belanja.
            val base = if (skema.startsWith("qty")) totalQty else totalBelanja.toDouble()
            // A zero or negative base always gives no discount, before any tier is looked up.
            if (base <= 0) return 0L
            // persen → % dari total belanja; qty_item → potongan × total qty; lainnya → potongan flat.
            val r = tiers.firstOrNull { base >= it.fromQty && (it.untilQty == null || base <= it.untilQty) } ?: return 0L
            // The first tier in list order whose range holds the base wins, and a null untilQty
            // leaves the range open at the top. For example, with skema qty_item, a tier from 1 to
            // 5 with potongan 2000 and totalQty 3 gives 6000.
            return when {
                // "persen" is checked before skema and uses Long division, so belanja 15050 at 10
                // gives 1505.
                jenisPotongan == "persen" -> totalBelanja * r.potongan / 100L
                // toLong drops any fraction, so 2.5 × 1000 gives 2500 and 0.3 × 5 gives 1.
                skema == "qty_item" -> (r.potongan * totalQty).toLong()
                else -> r.potongan
            }
        }
    }
}

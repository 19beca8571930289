/*
 * Wraps the sales, receivable and return DAOs, plus an optional remote gate, behind suspend calls
 * for the point-of-sale screens. Voiding an order runs in a fixed order. Stock reversals and an
 * outbox row are committed first. Balance and point reversals for a registered customer follow.
 * The remote gate is kicked last. Server-dependent paths only act when a gate is present.
 */
package net.lantalin.pos.data.repo

import java.util.Locale
import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.ReceivableDao
import net.lantalin.pos.data.db.ReceivablePaymentEntity
import net.lantalin.pos.data.db.ReturnDao
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.sync.RemoteCustomer

class PosRepository(
    private val sales: SalesDao,
    private val receivableDao: ReceivableDao,
    private val returnDao: ReturnDao,
) {
    /**
     * Marked volatile so a gate set on one thread is seen by coroutines reading it on another.
     */
    @Volatile
    private var remote: RemoteGate? = null

    /**
     * The server side the repository depends on; voidOrder calls kick after its local writes, and
     * orderFromServer calls fetchOrder before reading locally.
     */
    interface RemoteGate {
        fun isOnline(): Boolean
        suspend fun customerStatus(customerId: String): RemoteCustomer
        suspend fun applyLedger(rows: List<LedgerEntity>)
        suspend fun fetchOrder(invoiceNo: String)
        fun kick()
    }

    /** Ambil nota dari server, lalu baca salinan lokalnya berdasarkan nomor nota. */
    suspend fun orderFromServer(invoiceNo: String): OrderEntity? {
        // Without a gate, the method returns null and makes no local lookup.
        val gate = remote ?: return null
        gate.fetchOrder(invoiceNo.trim())
        // The fetch gets the trimmed number as typed, but the local lookup uppercases it with
        // Locale.ROOT, so " inv-01 " fetches "inv-01" and then reads "INV-01".
        return sales.orderByInvoice(invoiceNo.trim().uppercase(Locale.ROOT))
    }

    /** Nota dibuat di perangkat lain; selalu false bila tidak terhubung ke server. */
    suspend fun isForeignOrder(order: OrderEntity): Boolean =
        remote != null && order.deviceId != device().id

    suspend fun itemsOf(orderId: String): List<OrderItemEntity> = sales.itemsOf(orderId)

    /** Rincian per-metode pembayaran suatu nota. */
    suspend fun orderPayments(orderId: String): List<OrderPaymentEntity> =
        sales.paymentsOf(orderId)

    /** Riwayat transaksi atas kredit/piutang milik konsumen. */
    suspend fun receivablePaymentsOf(customerId: String): List<ReceivablePaymentEntity> =
        receivableDao.paymentsByCustomer(customerId)

    /** Batalkan nota:
     *  • kembalikan stok (movement "void" qty +N),
     *  • untuk konsumen terdaftar: kembalikan SALDO dan POIN yang dipakai,
     *  • tarik kembali POIN yang diperoleh dari belanja sesuai besar nota. */
    suspend fun voidOrder(order: OrderEntity): Result<Unit> {
        // Refusing an already voided order keeps stock and customer balances from being reversed
        // twice.
        if (order.status == "VOID") return Result.failure(IllegalStateException("Nota sudah dibatalkan"))
        val now = Fmt.now()
        val items = sales.itemsOf(order.id)
        // Each item is restored in base units: qty 2 with isi 12 gives qtyChange +24.
        val moves = items.map { i ->
            StockMovementEntity(
                id = Fmt.uuid(), skuId = i.sku, batchId = null, movementType = "void",
                referenceId = order.id, note = "PEMBATALAN",
                costPriceSnapshot = 0.0, qtyChange = i.qty * i.isi,
                unitCost = 0.0, totalValue = 0L, createdAt = now,
            )
        }
        // The JSON payload carries only the order id and void time; retry fields start at zero and
        // null.
        val syncOut = OutboxEntity(Fmt.uuid(), "order_void", order.id,
            """{"id":"${order.id}","created_at":"$now"}""",
            retryCount = 0, lastError = null, nextRetryAt = null, createdAt = now)
        // The stock movements and the outbox row go to the DAO in one call, while the customer
        // refunds below are separate later writes.
        sales.commitVoid(order.id, moves, syncOut)
        val cid = order.customerId
        // The "umum" customer and orders with no customer get stock reversal only.
        if (cid != null && cid != "umum") {
            val pays = sales.paymentsOf(order.id)
            // Several payment rows of the same type are summed, so two SALDO rows of 5000 and 3000
            // refund 8000.
            val saldoUsed = pays.filter { it.paymentType == "SALDO" }.sumOf { it.amount }
            val pointsUsed = pays.filter { it.paymentType == "POIN" }.sumOf { it.amount }
            if (saldoUsed > 0L)
                moveSaldo(cid, order.customerName, saldoUsed, "VOID", "void", order.id,
                    order.invoiceNo, "Pengembalian batal nota ${order.invoiceNo}", now)
            if (pointsUsed > 0L)
                movePoints(cid, order.customerName, pointsUsed, "VOID", "void", order.id,
                    order.invoiceNo, "Pengembalian batal nota ${order.invoiceNo}", now)
            val cfg = loyaltyConfig()
            if (cfg.enabled) {
                // Integer division on Long: a grandTotal of 125000 with earnPer 10000 withdraws 12
                // points, passed as a negative amount.
                val earned = order.grandTotal / cfg.earnPer
                if (earned > 0L)
                    movePoints(cid, order.customerName, -earned, "VOID", "void", order.id,
                        order.invoiceNo, "Tarik poin belanja (batal) ${order.invoiceNo}", now)
            }
        }
        // Kicking the gate comes after all local writes, so everything the void produced is
        // already stored.
        remote?.kick()
        return Result.success(Unit)
    }

    // ── Retur / refund ──

    fun recentReturnsFlow(): Flow<List<ReturnEntity>> = returnDao.recentFlow()

    /**
     * Like returnedQtyOf below, this reads through the return DAO; returnedQtyOf runs one query
     * per SKU, and repeated SKUs collapse to one map key.
     */
    suspend fun returnItemsOf(id: String): List<ReturnItemEntity> = returnDao.itemsOf(id)

    /** Total qty yang sudah diretur per SKU untuk satu nota. */
    suspend fun returnedQtyOf(orderId: String, skus: List<String>): Map<String, Double> =
        skus.associateWith { returnDao.returnedQty(orderId, it) }
}

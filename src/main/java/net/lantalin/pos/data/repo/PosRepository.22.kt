/*
 * Works as the POS data layer over several DAOs. Reports and the cart are exposed as DAO flows
 * without changes. Customer and receivable writes are stored locally together with an outbox
 * record carrying a hand-built JSON payload for later sync. Debt lookups ask the server through
 * the shared, optional RemoteGate when it is online and fall back to local receivables otherwise.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CartDao
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.CustomerDao
import net.lantalin.pos.data.db.CustomerDebtRow
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.ExpenseRow
import net.lantalin.pos.data.db.LedgerDao
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.PurchaseDao
import net.lantalin.pos.data.db.ReceivableDao
import net.lantalin.pos.data.db.ReceivablePaymentEntity
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.data.db.StockDao
import net.lantalin.pos.data.db.StockProductRow
import net.lantalin.pos.data.db.SupplierDebtRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.sync.RemoteCustomer

class PosRepository(
    private val customers: CustomerDao,
    private val carts: CartDao,
    private val sales: SalesDao,
    private val session: SessionDao,
    private val stockDao: StockDao,
    private val purchaseDao: PurchaseDao,
    private val receivableDao: ReceivableDao,
    private val ledger: LedgerDao,
) {
    /**
     * Server-side operations the repository can delegate to; customerDebt calls isOnline first and
     * calls customerStatus only when it returns true.
     */
    interface RemoteGate {
        suspend fun applyLedger(rows: List<LedgerEntity>)

        suspend fun customerStatus(customerId: String): RemoteCustomer

        suspend fun fetchOrder(invoiceNo: String)

        fun isOnline(): Boolean

        fun kick()
    }

    /**
     * Volatile so a gate assigned on one thread is seen by coroutines running elsewhere; while it
     * is null, customerDebt always uses the local figure.
     */
    @Volatile
    private var remote: RemoteGate? = null

    // Mengubah saldo customer lalu mencatat mutasinya di ledger (kind "SALDO").
    private suspend fun moveSaldo(
        customerId: String,
        customerName: String,
        delta: Long,
        movement: String,
        refKind: String,
        refId: String,
        invoiceNo: String,
        note: String,
        nowIso: String,
        baseId: String = Fmt.uuid(),
    ) {
        // A zero delta returns before any write, so no empty SALDO ledger row is created.
        if (delta == 0L) return
        // The balance is read before addSaldo so the ledger can record the post-move balance; a
        // missing customer counts as 0. Example: prev 50000, delta -20000, so balanceAfter is
        // 30000.
        val prev = customers.byId(customerId)?.saldo ?: 0L
        customers.addSaldo(customerId, delta, nowIso)
        // baseId defaults to a fresh uuid, but a caller may pass its own id for the ledger row.
        ledger.insert(
            LedgerEntity(
                id = baseId,
                customerId = customerId,
                customerName = customerName,
                kind = "SALDO",
                movement = movement,
                amount = delta,
                balanceAfter = prev + delta,
                refKind = refKind,
                refId = refId,
                invoiceNo = invoiceNo,
                note = note,
                createdAt = nowIso,
            )
        )
    }

    /**
     * Ledger satu jenis ([kind]) dalam rentang waktu, sebagai Flow reaktif dari DAO.
     */
    fun ledgerBetweenFlow(kind: String, from: String, to: String): Flow<List<LedgerEntity>> =
        ledger.betweenFlow(kind, from, to)

    /**
     * These report queries pass straight through to their DAOs with no filtering or mapping here.
     */
    fun customersWithDebtFlow(): Flow<List<CustomerDebtRow>> = receivableDao.customersWithDebtFlow()

    fun suppliersWithDebtFlow(): Flow<List<SupplierDebtRow>> = purchaseDao.suppliersWithDebtFlow()

    fun stockValueFlow(): Flow<List<StockProductRow>> = stockDao.stockValueFlow()

    fun expensesByCategoryFlow(from: String, to: String): Flow<List<ExpenseRow>> = session.expensesByCategoryFlow(from, to)

    suspend fun ordersByCustomer(customerId: String): List<OrderEntity> = sales.ordersByCustomer(customerId)

    /** Sumber kebenaran piutang = SERVER. Fallback lokal bila offline atau gagal. */
    suspend fun customerDebt(customerId: String?): Long {
        // A null id and the id "umum" both return 0 without asking the server or the database.
        if (customerId == null || customerId == "umum") return 0L
        // Copying the field once means the null check and the calls use the same gate, even if it
        // is reassigned meanwhile.
        val r = remote
        if (r != null && r.isOnline()) {
            // Any Exception from the server is swallowed, so control falls through to the local
            // figure.
            try { return r.customerStatus(customerId).debt } catch (_: Exception) { /* offline/gagal → fallback */ }
        }
        return localDebt(customerId)
    }

    /**
     * The result is clamped at zero, so an outstanding of -5000 reads as 0.
     */
    private suspend fun localDebt(customerId: String?): Long =
        receivableDao.outstandingOf(customerId).coerceAtLeast(0L)

    /**
     * Kasir menerima pelunasan hutang di POS.
     * Pembayaran disimpan lokal bersama entri outbox untuk disinkronkan.
     */
    suspend fun payReceivable(customerId: String, customerName: String, amount: Long, note: String): Result<Unit> {
        // Zero or negative amounts fail before anything is written.
        if (amount <= 0) {
            return Result.failure(IllegalArgumentException("Nominal pembayaran harus lebih dari 0"))
        }
        // One timestamp is shared by the payment row, the outbox row and the payload's created_at.
        val now = Fmt.now()
        val payment = ReceivablePaymentEntity(
            id = Fmt.uuid(),
            customerId = customerId,
            customerName = customerName,
            amount = amount,
            note = note.trim(),
            createdAt = now,
        )
        val ob = OutboxEntity(
            id = Fmt.uuid(),
            entity = "receivable_payment",
            entityId = payment.id,
            payloadJson = """{"id":"${payment.id}","customer_id":"$customerId","amount":$amount,"note":"${jsonEscape(note)}","created_at":"$now"}""",
            createdAt = now,
        )
        // The payment and its outbox entry go to the DAO in a single call.
        receivableDao.commitPayment(payment, ob)
        return Result.success(Unit)
    }

    suspend fun addCustomer(name: String, phone: String?, email: String?, teamId: String?): CustomerEntity {
        // Blank phone or email is stored as null, and new customers are always marked retail.
        val entity = CustomerEntity(id = Fmt.uuid(), name = name.trim(), phone = phone?.trim()?.takeIf { it.isNotBlank() }, email = email?.trim()?.takeIf { it.isNotBlank() }, teamId = teamId, updatedAt = Fmt.now(), isRetail = true)
        customers.upsert(entity)
        // The payload carries id, name and phone, with a null phone sent as an empty string; email
        // is not included.
        enqueue("customer", entity.id, """{"id":"${entity.id}","name":"${jsonEscape(entity.name)}","phone":"${jsonEscape(entity.phone ?: "")}"}""")
        return entity
    }

    // ── POS ───────────────────────────────────────────────────────────────────────
    fun cartFlow(): Flow<List<CartLineEntity>> = carts.activeFlow()
}

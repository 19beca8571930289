/*
 * Connects the screens to the local DAOs for returns, sales reports and a few settings.
 * processReturn checks the cashier's chosen lines and builds the return record, its item rows,
 * stock-in movements, an optional cash-out and an outbox payload. It commits them in one ReturnDao
 * call, then credits the customer balance and nudges the optional remote gate. The report methods
 * hand their from/to strings straight to SalesDao flows.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.ReturnDao
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.sync.RemoteCustomer

class PosRepository(
    private val sales: SalesDao,
    private val session: SessionDao,
    private val returnDao: ReturnDao,
) {
    /**
     * Nullable and volatile, and always used through ?., so returns still complete while no gate
     * is set; they just skip the kick.
     */
    @Volatile private var remote: RemoteGate? = null

    interface RemoteGate {
        suspend fun applyLedger(rows: List<LedgerEntity>)
        suspend fun customerStatus(customerId: String): RemoteCustomer?
        suspend fun fetchOrder(invoiceNo: String)
        fun isOnline(): Boolean
        fun kick()
    }

    // --- Topic: Retur barang ----------------------------------------------------------------

    suspend fun processReturn(order: OrderEntity, reason: String, solution: String,
                              lines: List<ReturnLineInput>): Result<Unit> {
        // Lines with qty 0 or less are dropped first, so an all-zero selection fails as "nothing
        // picked".
        val picked = lines.filter { it.qty > 0 }
        if (picked.isEmpty()) return Result.failure(IllegalArgumentException("Pilih barang yang diretur"))
        if (reason.isBlank()) return Result.failure(IllegalArgumentException("Isi alasan retur"))
        if (solution !in listOf("uang", "saldo", "tukar"))
            return Result.failure(IllegalArgumentException("Solusi tidak valid"))
        // saldo and tukar credit a customer balance, so they need a registered customer. uang also
        // works for walk-in orders.
        if (solution in listOf("saldo", "tukar") && order.customerId == null)
            return Result.failure(IllegalArgumentException("Solusi saldo/tukar butuh pelanggan terdaftar"))

        val now = Fmt.now(); val returnId = Fmt.uuid()
        // Net price per line is floored at zero, then multiplied by qty. For example, price 10000,
        // diskon 1500, qty 3 gives 25500, while diskon 12000 gives 0. Each item's subtotal uses
        // the same formula, so the item subtotals add up to total.
        val total = picked.sumOf { ((it.price - it.diskon).coerceAtLeast(0L) * it.qty).toLong() }
        val ret = ReturnEntity(returnId, order.id, order.invoiceNo, order.customerId,
            order.customerName, reason.trim(), null, solution, total, now)
        val items = picked.map {
            ReturnItemEntity(Fmt.uuid(), returnId, order.id, it.sku, it.name, it.qty,
                it.unit, it.isi, it.price, it.diskon,
                ((it.price - it.diskon).coerceAtLeast(0L) * it.qty).toLong())
        }
        // Stock is counted in pieces as qty times isi. For example, 2 units with isi 12 put back
        // 24 pcs.
        val sm = picked.map {
            StockMovementEntity(id = Fmt.uuid(), sku = it.sku, ledger = "return",
                refId = returnId, type = "RETUR_MASUK",
                qtyPcs = it.qty * it.isi, createdAt = now)
        }
        // A cash-out is made only for uang with a positive total, and only if a KAS account
        // exists. Otherwise commitReturn gets null.
        val cashMove = if (solution == "uang" && total > 0) {
            session.firstAccountOfType("KAS")?.let {
                CashMovementEntity(Fmt.uuid(), it.id, "OUT", "Retur Penjualan", total, "Retur nota ${order.invoiceNo}", now)
            }
        } else null
        // The payload repeats the return and each picked line, using the keys satuan, harga and
        // diskon. It is queued in the outbox under returnId.
        val payload = """{"id":"$returnId","order_id":"${order.id}","solution":"$solution",""" +
            """"reason":"${jsonEscape(reason)}","total":$total,"created_at":"$now","items":[""" +
            picked.joinToString(",") {
                """{"sku":"${it.sku}","name":"${it.name}","qty":${it.qty},""" +
                """"satuan":"${it.unit}","isi":${it.isi},""" +
                """"harga":${it.price},"diskon":${it.diskon}}"""
            } + "]}"
        val outbox = OutboxEntity(Fmt.uuid(), "return", returnId, payload, createdAt = now)
        // The balance credit below runs only after this call returns. An exception here escapes
        // the method instead of becoming Result.failure.
        returnDao.commitReturn(ret, items, sm, outbox, cashMove, now)

        // --- Topic: Saldo pelanggan ---
        if (solution in listOf("saldo", "tukar") && order.customerId != null && total > 0) {
            moveSaldo(order.customerId, order.customerName, total, "RETUR", "return", returnId,
                order.invoiceNo, "Retur nota ${order.invoiceNo}", now)
        }
        // Called once all local writes are done. It does not wait on the network.
        remote?.kick()
        return Result.success(Unit)
    }

    // Topic: Penjualan & laporan
    fun dailySalesFlow(from: String, to: String) = sales.dailySalesFlow(from, to)
    fun ordersBetweenFlow(from: String, to: String) = sales.ordersBetweenFlow(from, to)
    fun topProductsFlow(from: String, to: String, limit: Int = 20) =
        sales.topProductsFlow(from, to, limit)
    // Top produk per kasir.
    suspend fun topProductsForKasir(kasir: String, from: String, to: String, limit: Int = 5) =
        sales.topProductsForKasir(kasir, from, to, limit)

    // No. WA owner; disimpan hanya angka dan '+'.
    suspend fun ownerWa(): String = setting("owner-wa", "")
    suspend fun setOwnerWa(v: String) {
        // Everything except digits and '+' is removed. For example, "+62 812-3456" is stored as
        // "+628123456".
        putSetting("owner-wa", v.filter { it.isDigit() || it == '+' })
    }
    // Auto-kirim ke WA owner saat tutup.
    suspend fun autoWaOnClose(): Boolean = setting("owner-wa-auto", "1") == "1"
    /**
     * Stored as "1" or "0". The reader defaults to "1", so auto-send stays on until it is switched
     * off.
     */
    suspend fun setAutoWaOnClose(on: Boolean) = putSetting("owner-wa-auto", if (on) "1" else "0")
    // Topic: Penjualan & laporan
    fun daySummaryFlow(from: String) = sales.daySummaryFlow(from)

    // Laba kotor.
    fun grossProfitFlow(from: String, to: String) = sales.grossProfitFlow(from, to)

    fun salesByCategoryFlow(from: String, to: String) = sales.salesByCategoryFlow(from, to)

    fun topCustomersFlow(from: String, to: String, limit: Int = 30) =
        sales.topCustomersFlow(from, to, limit)

    fun salesByCashierFlow(from: String, to: String) = sales.salesByCashierFlow(from, to)
    fun salesByDeviceFlow(from: String, to: String) = sales.salesByDeviceFlow(from, to)

    // Label perangkat: perangkat yang dikenal + perangkat ini.
    suspend fun deviceLabels(): Map<String, String> {
        // Needs device() to be non-null; otherwise this call throws.
        val me = device()!!
        val known = withContext(Dispatchers.IO) {
            session.knownDevices().associate { it.id to it.code }
        }
        // The pair is added last, so it replaces a known entry with the same id. For example, code
        // K01 becomes "K01 · Perangkat ini".
        return known + (me.id to "${me.code} · Perangkat ini")
    }

    /**
     * Like the other report flows, from and to reach SalesDao unchanged. The query decides their
     * format and whether the bounds are inclusive.
     */
    fun summaryByDayFlow(from: String, to: String) = sales.summaryByDayFlow(from, to)

    // Topic: Penjualan & laporan
    fun paymentSummaryFlow(from: String) = sales.paymentSummaryFlow(from)
}

/*
 * Runs a point-of-sale checkout from cart lines to one committed sale. It checks the free-tier
 * daily limit and fetches a server snapshot of the customer when saldo, points or credit are used.
 * It then checks those amounts against the local balance cache and takes the next invoice number
 * for the cashier or device prefix. It works out change and debt, builds the order, item, payment,
 * stock and outbox rows, and sends any redemptions to the server before the local commit. After
 * the commit it updates voucher usage, local saldo and point ledgers and earned points, clears the
 * active cart and kicks the remote gate.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.ReceivablePaymentEntity
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.license.LicenseController
import net.lantalin.pos.sync.RemoteCustomer

class PosRepository(
    private val db: PosDatabase,
    private val productImages: ProductImageStore,
) {
    private val catalog    = db.catalogDao()
    private val customers  = db.customerDao()
    private val carts      = db.cartDao()
    private val sales      = db.salesDao()
    private val session    = db.sessionDao()

    /**
     * Server operations used by checkout: a customer snapshot before payment, ledger redemptions
     * that must be accepted before the commit, an online probe, and a kick after the sale is
     * stored.
     */
    interface RemoteGate {
        suspend fun applyLedger(rows: List<LedgerEntity>)
        suspend fun customerStatus(customerId: String): RemoteCustomer?
        suspend fun fetchOrder(invoiceNo: String)
        fun isOnline(): Boolean
        fun kick()
    }

    /**
     * Optional remote gate. When it is null, checkout runs fully offline, with no snapshot and no
     * server redemption.
     */
    @Volatile private var remote: RemoteGate? = null

    // ── Checkout ──
    // Order, item, pembayaran, mutasi stok dan outbox disimpan dalam satu
    // commit. Kelebihan bayar dipakai melunasi hutang pelanggan ini.
    // orderId + invoice ditentukan POS.
    suspend fun checkout(
        lines: List<CartLineEntity>, totals: Pricing.Totals,
        splits: List<PaymentSplit>, customerId: String?, customerName: String?,
        teamId: String?, orderType: String?, tableId: String?,
        kasir: String?, kasirId: String? = null,
        voucherId: String? = null, voucherCode: String? = null,
    ): SaleResult {
        // VERSI GRATIS — batas transaksi harian. Lisensi PENUH melewati sama sekali.
        if (!LicenseController.isFull() && todayDoneCount() >= 15) {
            // The limit is checked before any other work, so a rejected sale leaves no invoice
            // number used and nothing stored.
            throw IllegalStateException(
                "Versi gratis maksimal 15 transaksi/hari. Aktifkan lisensi (Akun → " +
                        "Lisensi) untuk transaksi tak terbatas."
            )
        }
        // A local copy, so one gate value is used for the whole call and the null checks below
        // smart-cast.
        val remote = remote
        // A customer id of "umum" counts as no customer, so saldo and point splits are ignored and
        // old debt is zero.
        val hasCust = customerId != null && customerId != "umum"
        val saldoSplit = if (hasCust) splits.filter { it.method == "SALDO" }.sumOf { it.amount } else 0L
        val poinSplit = if (hasCust) splits.filter { it.method == "POIN" }.sumOf { it.amount } else 0L

        // Snapshot server. Saat pembayaran memakai saldo/poin atau kasbon, wajib
        // online. Nota lunas tetap jalan bila server tidak terjangkau.
        var remoteSnap: RemoteCustomer? = null
        if (remote != null && hasCust) {
            // The server is required when saldo or points pay part of the bill, or when the splits
            // are below the grand total, since the shortfall becomes debt.
            val needsServer = saldoSplit > 0 || poinSplit > 0 || splits.sumOf { it.amount } < totals.grandTotal
            if (needsServer) {
                try {
                    remoteSnap = remote.customerStatus(customerId!!)
                } catch (e: Exception) {
                    throw IllegalStateException(
                        "Bayar pakai saldo/poin atau kasbon wajib tersambung ke server. ${e.message ?: ""}".trim()
                    )
                }
            } else if (remote.isOnline()) {
                try {
                    remoteSnap = remote.customerStatus(customerId!!)
                } catch (e: Exception) {
                    // Offline tetap boleh untuk nota lunas.
                }
            }
        }

        // Segarkan cache saldo/poin lokal dari snapshot server.
        remoteSnap?.let { r ->
            customers.setBalances(customerId!!, r.points, r.saldo, Fmt.now())
        }

        // Batasi pemakaian saldo/poin sesuai saldo/poin pelanggan di lokal.
        if (hasCust && (saldoSplit > 0 || poinSplit > 0)) {
            // When the customer is missing from the local cache, no limit is applied here.
            val local = customers.byId(customerId!!)
            if (local != null) {
                if (saldoSplit > local.saldo) throw IllegalStateException("Saldo tidak cukup. Sisa saldo ${Fmt.rupiah(local.saldo)}")
                if (poinSplit > local.points) throw IllegalStateException("Poin tidak cukup. Sisa poin ${local.points}")
            }
        }

        val device = device()
        // SERI per kasir: prefix = kode kasir login; tanpa kode kasir → kode
        // device. Counter terpaku prefix+tanggal.
        val prefix = kasirId?.let { session.userById(it)?.code?.takeIf { c -> c.isNotBlank() } } ?: device.code
        val today = Fmt.today()
        val scopeKey = "invoice-date-$prefix"
        val counterKey = "invoice-seq-$prefix"
        // For example, if the stored date for this prefix equals today and the counter holds "7",
        // the sequence is 8. On any other date, including the first sale for the prefix, it
        // restarts at 1.
        val seq = if (setting(scopeKey, "") != today) 1
                  else (setting(counterKey, "0").toIntOrNull() ?: 0) + 1
        putSetting(counterKey, seq.toString())
        putSetting(scopeKey, today)

        val orderId = Fmt.uuid()
        val now = Fmt.now()
        val invoiceNo = Fmt.invoiceNo(prefix, today, seq)

        val paid = splits.sumOf { it.amount }
        val grand = totals.grandTotal
        // The server snapshot is preferred. Local debt is the fallback when no snapshot was taken.
        val oldDebt = when {
            remoteSnap != null -> remoteSnap.debt
            !hasCust -> 0L
            else -> localDebt(customerId!!)
        }
        // Example: paid 120000, grand 100000, old debt 15000 gives applied 100000, change 20000,
        // debt paid 15000, kembalian 5000 and remaining 0. Paid 80000 with the same total and debt
        // gives change 0 and remaining 15000 + 20000 = 35000.
        val applied = minOf(paid, grand)
        val change = maxOf(paid - grand, 0L)
        val debtPaidCustomer = minOf(change, oldDebt)   // kelebihan → lunasi hutang PELANGGAN ini
        val kembalian = maxOf(change - debtPaidCustomer, 0L)
        val remaining = (oldDebt - debtPaidCustomer) + (grand - applied)

        val order = OrderEntity(
            orderId, invoiceNo, device.id, customerId, customerName, teamId,
            orderType, tableId, now,
            totals.subTotal, totals.diskonItem, totals.discountTotal,
            totals.voucherTotal, if (voucherCode != null && totals.voucherTotal > 0L) voucherCode else null,
            totals.orderCostTotal, totals.shippingCost, totals.tax, totals.taxType,
            grand, paid, kembalian, oldDebt, remaining, "DONE", kasir,
        )
        // HPP per SKU di-snapshot ke item nota; SKU tanpa HPP = 0.
        val costs = catalog.costsForSkus(lines.map { it.sku }).associate { it.sku to it.cost }
        val items = lines.map { c ->
            val idPrefix = when {
                c.id.startsWith("bonus:") -> "bonus:"
                c.id.startsWith("tebus:") -> "tebus:"
                else -> ""
            }
            val line = Pricing.Line(c.sku, c.name, c.unit, c.isi, c.qty, c.price, c.diskon)
            OrderItemEntity(
                idPrefix + Fmt.uuid(), orderId, c.sku, c.name, c.qty, c.unit, c.isi, c.price, c.diskon,
                costs[c.sku] ?: 0L, line.total
            )
        }
        // Hanya split bernominal > 0 yang disimpan; baris CASH disimpan NET
        // (dikurangi kembalian).
        val orderPayments = splits.filter { it.amount > 0L }.map { p ->
            val net = if (p.method == "CASH") maxOf(p.amount - kembalian, 0L) else p.amount
            OrderPaymentEntity(Fmt.uuid(), orderId, p.method, net, p.bankId, p.label)
        }.filter { it.amount > 0L }

        // A receivable payment is only created when overpayment went toward old debt.
        val payment = if (debtPaidCustomer > 0 && customerId != null)
            ReceivablePaymentEntity(Fmt.uuid(), customerId, customerName, debtPaidCustomer,
                "Potongan hutang dari penjualan $invoiceNo", now) else null
        val paymentOutbox = payment?.let { p ->
            OutboxEntity(
                Fmt.uuid(), "receivable_payment", p.id,
                "{\"id\":\"${p.id}\",\"customer_id\":\"${customerId}\",\"amount\":$debtPaidCustomer,\"order_id\":\"${orderId}\",\"note\":\"${jsonEscape(p.note)}\",\"created_at\":\"${now}\"}",
                createdAt = now
            )
        }

        // Mutasi stok penjualan, kecuali SKU yang tidak dilacak stoknya.
        val noStock = catalog.noStockSkus().toSet()
        // Quantity is in base units, qty times isi. For example, 2 packs with isi 12 record 24.
        val moves = lines.filter { it.sku !in noStock }.map { c ->
            StockMovementEntity(
                Fmt.uuid(), c.sku, null, "sale", orderId, "PENJUALAN LANGSUNG",
                0.0, 0.0, c.qty * c.isi, 0L,
                createdAt = now
            )
        }

        val orderOutbox = OutboxEntity(Fmt.uuid(), "order", orderId, orderPayload(order, items), createdAt = now)

        // Ledger redeem saldo/poin dikirim ke server sebelum nota disimpan;
        // bila server menolak, nota batal.
        val saldoLedgerId = Fmt.uuid()
        val poinLedgerId = Fmt.uuid()
        // Redemptions go to the server first. If applyLedger throws, checkout stops before
        // commitSale, so no local order exists for a rejected redemption.
        if (remote != null && hasCust && (saldoSplit > 0 || poinSplit > 0)) {
            val ledgerRows = mutableListOf<LedgerEntity>()
            if (saldoSplit > 0) {
                // The new balance is taken from the snapshot. A redemption always triggers the
                // snapshot fetch above when a gate exists.
                val nv = (remoteSnap?.saldo ?: 0L) - saldoSplit
                ledgerRows.add(LedgerEntity(
                    saldoLedgerId, customerId!!, customerName, "SALDO", "REDEEM", -saldoSplit, nv,
                    "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now
                ))
            }
            if (poinSplit > 0) {
                val nv = (remoteSnap?.points ?: 0L) - poinSplit
                ledgerRows.add(LedgerEntity(
                    poinLedgerId, customerId!!, customerName, "POIN", "REDEEM", -poinSplit, nv,
                    "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now
                ))
            }
            try {
                remote.applyLedger(ledgerRows)
            } catch (e: Exception) {
                throw IllegalStateException(e.message ?: "Server menolak pembayaran saldo/poin")
            }
        }

        // Order, items, payments, stock movements, the receivable payment and both outbox rows are
        // stored in one commit.
        sales.commitSale(order, items, orderPayments, moves, orderOutbox, payment, paymentOutbox)

        // Naikkan pemakaian voucher
        if (voucherId != null && totals.voucherTotal > 0L) {
            // Only counted when the voucher actually reduced the total.
            session.incrementVoucherUsed(voucherId, now)
        }

        // Catat redeem saldo/poin lokal (id sama dengan ledger) lalu earn poin belanja.
        if (customerId != null && customerId != "umum") {
            // Local ledger rows reuse the ids sent to the server, so the two sides describe the
            // same entries.
            if (saldoSplit > 0) moveSaldo(customerId, customerName, -saldoSplit, "REDEEM", "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now, saldoLedgerId)
            if (poinSplit > 0) movePoints(customerId, customerName, -poinSplit, "REDEEM", "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now, poinLedgerId)
            val lc = loyaltyConfig()
            if (lc.enabled) {
                // Integer division. For example, grand 125000 with earnPer 10000 earns 12 points.
                // Totals below earnPer earn none.
                val earned = grand / lc.earnPer
                if (earned > 0) movePoints(customerId, customerName, earned, "EARN", "order", orderId, invoiceNo, "Poin belanja $invoiceNo", now)
            }
        }
        // The cart is cleared only after the sale and local ledgers are written, so an earlier
        // failure keeps the cart.
        carts.clearActive()
        // Signals the remote side once the new outbox rows exist.
        remote?.kick()
        return SaleResult(order, items, orderPayments)
    }
}

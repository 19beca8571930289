/*
 * A Room DAO that records and queries point-of-sale orders in a local database. Sales and voids go
 * through transactional methods that write the order, its rows, stock movements and a sync outbox
 * entry, and adjust product stock, all in one step. The many Flow queries back the reports: Room
 * re-emits them whenever the tables they read change. Every report uses half-open text ranges on
 * createdAt (from inclusive, to exclusive) and mostly counts only orders whose status is 'DONE',
 * so a voided order disappears from them at once.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface SalesDao {

    /**
     * IGNORE means inserting an order whose primary key already exists leaves the stored row as it
     * is and raises no error, while the plain inserts below abort on a key conflict.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrder(order: OrderEntity)

    @Insert
    suspend fun insertItems(items: List<OrderItemEntity>)

    @Insert
    suspend fun insertPayments(payments: List<OrderPaymentEntity>)

    @Insert
    suspend fun insertMovements(moves: List<StockMovementEntity>)

    @Insert
    suspend fun insertOutbox(row: OutboxEntity)

    @Insert
    suspend fun insertReceivablePayment(row: ReceivablePaymentEntity)

    /**
     * Simpan transaksi penjualan secara atomik (nota + item + stok + outbox).
     */
    @Transaction
    suspend fun commitSale(
        order: OrderEntity,
        items: List<OrderItemEntity>,
        payments: List<OrderPaymentEntity>,
        moves: List<StockMovementEntity>,
        outbox: OutboxEntity,
        debtPayment: ReceivablePaymentEntity? = null,
        debtOutbox: OutboxEntity? = null
    ) {
        // Order first, because item, payment and movement rows refer to it by orderId. Every
        // insert and stock update joins one transaction, so if any step throws, nothing is kept.
        insertOrder(order)
        insertItems(items)
        insertPayments(payments)
        insertMovements(moves)
        // Each movement's qtyOut is subtracted from the product with the same sku. For example,
        // baseQty 10 and qtyOut 2.5 leave 7.5. A sku with no stocks row, or a product that does not track
        // stock, changes nothing.
        moves.forEach { m -> reduceStock(m.sku, m.qtyOut) }
        insertOutbox(outbox)

        // Optional receivable payment and its outbox row go in only when given, so a sale without
        // debt settlement writes a single outbox entry.
        if (debtPayment != null) insertReceivablePayment(debtPayment)
        if (debtOutbox != null) insertOutbox(debtOutbox)
    }

    /**
     * The Kotlin default limit of 50 applies when callers omit it. The newest orders by createdAt
     * text come first.
     */
    @Query("SELECT * FROM orders ORDER BY createdAt DESC LIMIT :limit")
    fun recentFlow(limit: Int = 50): Flow<List<OrderEntity>>

    /** Riwayat transaksi oleh 1 kasir. */
    @Query("SELECT * FROM orders WHERE kasir = :kasir ORDER BY createdAt DESC LIMIT :limit")
    fun recentByKasirFlow(kasir: String, limit: Int = 50): Flow<List<OrderEntity>>

    /**
     * Returns null when no order has that id.
     */
    @Query("SELECT * FROM orders WHERE id = :id")
    suspend fun orderById(id: String): OrderEntity?

    @Query("SELECT * FROM orders WHERE invoiceNo = :invoiceNo")
    suspend fun orderByInvoice(invoiceNo: String): OrderEntity?

    @Query("SELECT * FROM order_items WHERE orderId = :orderId")
    suspend fun itemsOf(orderId: String): List<OrderItemEntity>

    /**
     * A split payment gives several rows for one orderId, one per method.
     */
    @Query("SELECT * FROM order_payments WHERE orderId = :orderId")
    suspend fun paymentsOf(orderId: String): List<OrderPaymentEntity>

    // === Reject ===
    @Query("UPDATE orders SET status = 'VOID' WHERE id = :id")
    suspend fun markVoid(id: String)

    /** Reject transaksi: order → VOID + movement balik + stok +. */
    @Transaction
    suspend fun commitVoid(
        orderId: String,
        moves: List<StockMovementEntity>,
        outbox: OutboxEntity,
    ) {
        // The status becomes 'VOID' before the return movements are written, and all of it is
        // atomic, so reports filtering on 'DONE' never see a half-voided order.
        markVoid(orderId)
        insertMovements(moves)
        // Stock goes back by each movement's qtyIn, not qtyOut, so the caller must fill qtyIn on
        // reversal movements.
        moves.forEach { m -> addStock(m.sku, m.qtyIn) }
        insertOutbox(outbox)
    }

    /**
     * Plain arithmetic on the stored value with no lower bound, so stock follows the given
     * quantities exactly.
     */
    @Query("UPDATE products SET baseQty = baseQty - :qtyBase WHERE trackStock = 1 AND id = (SELECT productId FROM stocks WHERE sku = :sku)")
    suspend fun reduceStock(sku: String, qtyBase: Double)

    @Query("UPDATE products SET baseQty = baseQty + :qtyBase WHERE trackStock = 1 AND id = (SELECT productId FROM stocks WHERE sku = :sku)")
    suspend fun addStock(sku: String, qtyBase: Double)

    /** Total nominal transaksi DONE di hari tertentu. */
    @Query("SELECT SUM(grandTotal) FROM orders WHERE status = 'DONE' AND createdAt LIKE :day || '%'")
    fun totalOfDayFlow(day: String): Flow<Long?>

    /** Total + jumlah transaksi per hari dalam periode tertentu (dataset Laporan). */
    @Query("""
        SELECT substr(createdAt,1,10) AS day,
               SUM(grandTotal) AS total,
               COUNT(*) AS trx
        FROM orders
        WHERE status = 'DONE'
          AND createdAt >= :from AND createdAt < :to
        GROUP BY day
        ORDER BY day DESC
    """)
    /**
     * The day key is the first 10 characters of createdAt, and the range bounds are compared as
     * text. Both work only while createdAt is stored in a fixed-width, sortable format. Days with
     * no DONE orders produce no row.
     */
    fun dailySalesFlow(from: String, to: String): Flow<List<DailySalesRow>>

    /** Jumlah semua order di hari tertentu. */
    @Query("SELECT COUNT(*) FROM orders WHERE createdAt LIKE :day || '%'")
    suspend fun countOfDay(day: String): Int

    /**
     * Unlike countOfDay, this counts only DONE orders. The day argument matches as a prefix of
     * createdAt through LIKE.
     */
    @Query("SELECT COUNT(*) FROM orders WHERE status = 'DONE' AND createdAt LIKE :day || '%'")
    suspend fun countDoneOfDay(day: String): Int

    /**
     * Same count as countDoneOfDay, but observable, so a screen updates after each sale or void.
     */
    @Query("SELECT COUNT(*) FROM orders WHERE status = 'DONE' AND createdAt LIKE :day || '%'")
    fun countDoneOfDayFlow(day: String): Flow<Int>

    /** Total order DONE kasir itu di hari tsb. */
    @Query("SELECT SUM(grandTotal) FROM orders WHERE status='DONE' AND createdAt LIKE :day || '%' AND kasir = :kasir")
    fun totalOfDayForKasirFlow(kasir: String, day: String): Flow<Long?>

    /** Ringkasan transaksi: hitung semua order DONE dari :from s/d sekarang. */
    @Query("""
        SELECT COUNT(*) AS trx, COALESCE(SUM(grandTotal), 0) AS omzet,
               COALESCE(SUM(diskonItem + discountTotal + voucherTotal), 0) AS diskon,
               COALESCE(SUM(tax), 0) AS pajak
        FROM orders
        WHERE status='DONE'
          AND createdAt >= :from
    """)
    /**
     * Has only a lower bound, so it covers everything from :from to the latest stored order. An
     * aggregate without GROUP BY returns exactly one row even when nothing matches, with trx = 0 and
     * the sums 0.
     */
    fun daySummaryFlow(from: String): Flow<DaySummaryRow>

    /** Ringkasan per metode bayar dari :from s/d sekarang. */
    @Query("""
        SELECT p.paymentType AS paymentMethod,
               SUM(p.amount) AS totalForMethod,
               COUNT(DISTINCT o.id) AS nOrdersForMethod
        FROM order_payments p
        JOIN orders o ON o.id = p.orderId
        WHERE o.status='DONE'
          AND o.createdAt >= :from
        GROUP BY p.paymentType
        ORDER BY totalForMethod DESC
    """)
    /**
     * COUNT(DISTINCT o.id) counts an order once per method it used. An order paid partly in cash
     * and partly by another method adds 1 to each method's count and splits its amount across
     * both.
     */
    fun paymentSummaryFlow(from: String): Flow<List<PaymentSummaryRow>>

    // === LAPORAN PENJUALAN: dataset SEMUA order lintas-kasir dalam periode (owner/kepala toko) ===

    /** Transaksi berdasarkan periode (semua kasir). */
    @Query("""
        SELECT * FROM orders 
        WHERE createdAt >= :from AND createdAt < :to 
        ORDER BY createdAt DESC
    """)
    /**
     * No status filter here, so voided orders appear alongside DONE ones.
     */
    fun ordersBetweenFlow(from: String, to: String): Flow<List<OrderEntity>>

    /** Ringkasan penjualan berdasarkan periode (total + jumlah transaksi). */
    @Query("""
        SELECT COUNT(*) AS trx, COALESCE(SUM(grandTotal), 0) AS omzet,
               COALESCE(SUM(diskonItem + discountTotal + voucherTotal), 0) AS diskon,
               COALESCE(SUM(tax), 0) AS pajak
        FROM orders
        WHERE createdAt >= :from AND createdAt < :to AND status='DONE'
    """)
    /**
     * Returns the same columns as daySummaryBetweenFlow over the same half-open range. Any
     * DaySummaryRow mapping serves both.
     */
    fun summaryByDayFlow(from: String, to: String): Flow<DaySummaryRow>

    // ====================================================================
    // === LAPORAN ANALITIK (Owner / Kepala Toko / Kasir — lihat-sendiri) ===
    // ====================================================================

    /** Ringkasan periode agregat (total sales/diskon). */
    @Query("""
        SELECT COUNT(*) AS trx, COALESCE(SUM(grandTotal), 0) AS omzet,
               COALESCE(SUM(diskonItem + discountTotal + voucherTotal), 0) AS diskon,
               COALESCE(SUM(tax), 0) AS pajak
        FROM orders WHERE status='DONE' AND createdAt >= :from AND createdAt < :to
    """)
    /**
     * Unlike daySummaryFlow, this has an upper bound (exclusive) as well as a lower one.
     */
    fun daySummaryBetweenFlow(from: String, to: String): Flow<DaySummaryRow>

    /** Ringkasan agregat PER KASIR (lihat-sendiri). */
    @Query("""
        SELECT COUNT(*) AS trx, COALESCE(SUM(grandTotal), 0) AS omzet,
               COALESCE(SUM(diskonItem + discountTotal + voucherTotal), 0) AS diskon,
               COALESCE(SUM(tax), 0) AS pajak
        FROM orders WHERE status='DONE' AND kasir=:kasir
          AND createdAt >= :from AND createdAt < :to
    """)
    /**
     * Restricted to one kasir value by exact match, for the cashier's own-view report.
     */
    fun daySummaryForKasirFlow(kasir: String, from: String, to: String): Flow<DaySummaryRow>

    /** Ringkasan per metode bayar (periode). */
    @Query("""
        SELECT p.paymentType AS paymentMethod, SUM(p.amount) AS totalForMethod,
               COUNT(DISTINCT o.id) AS nOrdersForMethod
        FROM order_payments p JOIN orders o ON o.id = p.orderId
        WHERE o.status='DONE' AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY p.paymentType ORDER BY totalForMethod DESC
    """)
    /**
     * The bounded form of paymentSummaryFlow, with the same per-method counting.
     */
    fun paymentSummaryBetweenFlow(from: String, to: String): Flow<List<PaymentSummaryRow>>

    /** Ringkasan per metode bayar lihat-sendiri kasir. */
    @Query("""
        SELECT p.paymentType AS paymentMethod, SUM(p.amount) AS totalForMethod,
               COUNT(DISTINCT o.id) AS nOrdersForMethod
        FROM order_payments p JOIN orders o ON o.id = p.orderId
        WHERE o.status='DONE' AND o.kasir=:kasir
          AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY p.paymentType ORDER BY totalForMethod DESC
    """)
    /**
     * The per-kasir form of the per-method summary, with exact kasir match and the half-open
     * range.
     */
    fun paymentSummaryForKasirFlow(kasir: String, from: String, to: String): Flow<List<PaymentSummaryRow>>

    /** Top produk dalam periode (unit, qty, omzet). */
    @Query("""
        SELECT COALESCE(p.name, i.name) AS name, COALESCE(p.baseUnit, i.unit) AS baseUnit,
          SUM(i.qty * i.isi) AS baseQty,
          SUM(i.total) AS total, COUNT(DISTINCT o.id) AS trx
        FROM order_items i JOIN orders o ON o.id = i.orderId
        LEFT JOIN stocks s ON s.sku = i.sku LEFT JOIN products p ON p.id = s.productId
        WHERE o.status='DONE' AND o.kasir=:kasir
          AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY COALESCE(s.productId, i.sku)
        ORDER BY total DESC LIMIT :limit
    """)
    /**
     * Every unit of one product is grouped under its product (an sku with no stocks row under
     * itself). qty × isi gives base units: 2 units with isi 12 count as 24.
     */
    suspend fun topProductsForKasir(kasir: String, from: String, to: String, limit: Int): List<TopProductRow>

    /**
     * Across all cashiers, with the same grouping, base-unit quantity and omzet ordering as
     * topProductsForKasir.
     */
    @Query("""
        SELECT COALESCE(p.name, i.name) AS name, COALESCE(p.baseUnit, i.unit) AS baseUnit,
          SUM(i.qty * i.isi) AS baseQty,
          SUM(i.total) AS total, COUNT(DISTINCT o.id) AS trx
        FROM order_items i JOIN orders o ON o.id = i.orderId
        LEFT JOIN stocks s ON s.sku = i.sku LEFT JOIN products p ON p.id = s.productId
        WHERE o.status='DONE'
          AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY COALESCE(s.productId, i.sku)
        ORDER BY total DESC LIMIT :limit
    """)
    /**
     * Flow version, so the ranking updates after each sale.
     */
    fun topProductsFlow(from: String, to: String, limit: Int): Flow<List<TopProductRow>>

    /** Top pelanggan dalam periode. */
    @Query("""
        SELECT c.name AS customerName, COUNT(o.id) AS trx,
               SUM(o.grandTotal) AS total, MAX(o.createdAt) AS lastOrder
        FROM customers c JOIN orders o ON o.customerId = c.id
        WHERE o.status = 'DONE' AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY c.id, c.name ORDER BY total DESC LIMIT :limit
    """)
    /**
     * The inner join drops orders with no customerId or whose customer row is absent. Totals group
     * by id, so two customers with the same name stay separate.
     */
    fun topCustomersFlow(from: String, to: String, limit: Int): Flow<List<TopCustomerRow>>

    /** Laporan per kasir dalam periode. */
    @Query("""
        SELECT COALESCE(o.kasir, '') AS kasir, SUM(o.grandTotal) AS omzet, COUNT(o.id) AS trx
        FROM orders o WHERE o.status = 'DONE'
          AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY o.kasir ORDER BY omzet DESC
    """)
    /**
     * One row per distinct kasir value, ranked by omzet.
     */
    fun salesByCashierFlow(from: String, to: String): Flow<List<CashierSalesRow>>

    /** Laporan per kategori produk dalam periode. */
    @Query("""
        SELECT COALESCE(p.category, 'Lainnya') AS category,
          SUM(i.qty * i.isi) AS qty,
          SUM(i.total) AS omzet, COUNT(DISTINCT o.id) AS trx
        FROM order_items i JOIN orders o ON o.id = i.orderId
        LEFT JOIN stocks s ON s.sku = i.sku LEFT JOIN products p ON p.id = s.productId
        WHERE o.status='DONE' AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY COALESCE(p.category, 'Lainnya') ORDER BY omzet DESC
    """)
    /**
     * The LEFT JOIN keeps items whose sku has no product row; those are summed under 'Lainnya'.
     */
    fun salesByCategoryFlow(from: String, to: String): Flow<List<CategorySalesRow>>

    /** Laporan per perangkat dalam periode. */
    @Query("""
        SELECT o.deviceId AS deviceId, SUM(o.grandTotal) AS omzet, COUNT(o.id) AS trx
        FROM orders o WHERE o.status = 'DONE'
          AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY o.deviceId ORDER BY omzet DESC
    """)
    /**
     * Groups by the deviceId stored on each order. Orders with a NULL deviceId form one group.
     */
    fun salesByDeviceFlow(from: String, to: String): Flow<List<DeviceSalesRow>>

    /** Laporan per grup produk dalam periode. */
    @Query("""
        SELECT COALESCE(t.name, 'Umum') AS groupName,
          SUM(o.grandTotal) AS total, COUNT(o.id) AS trx
        FROM orders o LEFT JOIN teams t ON t.id = o.teamId
        WHERE o.status='DONE' AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY o.teamId ORDER BY total DESC
    """)
    /**
     * Grouped by the order's customer group (teamId); orders without a known group show as
     * 'Umum'.
     */
    fun salesByGroupFlow(from: String, to: String): Flow<List<GroupSalesRow>>

    /** Profit per produk (omzet, modal jual, GP). */
    @Query("""
        SELECT COALESCE(p.name, i.name) AS name, COALESCE(p.baseUnit, i.unit) AS baseUnit,
          SUM(i.qty * i.isi) AS baseQty,
          SUM(i.total) AS omzet,
          SUM(i.cost * i.qty) AS hpp
        FROM order_items i JOIN orders o ON o.id = i.orderId
        LEFT JOIN stocks s ON s.sku = i.sku LEFT JOIN products p ON p.id = s.productId
        WHERE o.status='DONE' AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY COALESCE(s.productId, i.sku) ORDER BY SUM(i.total) - SUM(i.cost * i.qty) DESC
    """)
    /**
     * hpp is the cost per sold unit snapshotted on the item × qty (cost 1500, qty 2 gives 3000).
     * Results are ordered by gross profit (omzet − hpp), highest first.
     */
    fun grossProfitFlow(from: String, to: String): Flow<List<ProfitRow>>

    /** Voucher usage periode. */
    @Query("""
        SELECT o.voucherCode AS code,
          COUNT(o.id) AS count,
          SUM(o.voucherTotal) AS total
        FROM orders o
        WHERE o.status='DONE' AND o.voucherCode IS NOT NULL AND o.voucherTotal > 0
          AND o.createdAt >= :from AND o.createdAt < :to
        GROUP BY o.voucherCode ORDER BY total DESC
    """)
    /**
     * Only orders that used a voucher count, grouped by its code.
     */
    fun voucherUsageFlow(from: String, to: String): Flow<List<VoucherUsageRow>>

    /** Diskon breakdown — per sumber periode: voucher, diskon order (promo) dan diskon item. */
    @Query("""
        SELECT COALESCE(SUM(o.voucherTotal), 0)  AS voucher,
          COALESCE(SUM(o.discountTotal), 0)        AS promo,
          COALESCE(SUM(o.diskonItem), 0)           AS item
        FROM orders o
        WHERE o.status='DONE'
          AND o.createdAt >= :from AND o.createdAt < :to
    """)
    /**
     * Sums run over the orders and return one row; with no matching rows every column is 0.
     */
    fun discountBreakdownFlow(from: String, to: String): Flow<DiscountBreakdownRow>

    /** Pelanggan aktif dalam periode (transaksi dengan pelanggan). */
    @Query("""
        SELECT COUNT(DISTINCT o.customerId) AS n FROM orders o
        WHERE o.status='DONE' AND o.customerId IS NOT NULL
          AND o.createdAt >= :from AND o.createdAt < :to
    """)
    /**
     * Counts distinct non-null customerIds among DONE orders in the range, and 0 when there are
     * none.
     */
    fun activeCustomersFlow(from: String, to: String): Flow<Int>

    /** Outbox pending count — indikator sync. */
    @Query("SELECT COUNT(*) FROM outbox WHERE status IN ('PENDING','FAILED')")
    fun pendingOutboxFlow(): Flow<Int>

    /** Search nota by invoiceNo / customer. */
    @Query("""
        SELECT * FROM orders
        WHERE invoiceNo LIKE '%'||:kw||'%'
           OR customerId IN (SELECT id FROM customers WHERE name LIKE '%'||:kw||'%')
        ORDER BY createdAt DESC LIMIT :limit
    """)
    /**
     * The keyword sits between % wildcards, so it matches anywhere in invoiceNo or in a customer
     * name. Any % or _ the user types also acts as a wildcard. Status is not filtered.
     */
    fun searchOrdersFlow(kw: String, limit: Int = 50): Flow<List<OrderEntity>>

    /** List order per customerId. */
    @Query("""
        SELECT * FROM orders
        WHERE customerId = :cid
        ORDER BY createdAt DESC
        LIMIT :limit
    """)
    /**
     * Uses an exact customerId match, covers all statuses and returns at most 100 rows by default,
     * newest first.
     */
    suspend fun ordersByCustomer(cid: String, limit: Int = 100): List<OrderEntity>
}

/*
 * A Room DAO that records and queries point-of-sale orders in a local database. Sales and voids go
 * through transactional methods that write the order, its rows, stock movements and a sync outbox
 * entry, and adjust product stock, all in one step. The many Flow queries back the reports: Room
 * re-emits them whenever the tables they read change. Every report uses half-open text ranges on
 * updatedAt (from inclusive, to exclusive) and mostly counts only orders whose status is 'DONE',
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
        // stokQtyBase 10 and qtyOut 2.5 leave 7.5. A sku with no product row changes nothing.
        moves.forEach { m -> reduceStock(m.sku, m.qtyOut) }
        insertOutbox(outbox)

        // Optional receivable payment and its outbox row go in only when given, so a sale without
        // debt settlement writes a single outbox entry.
        if (debtPayment != null) insertReceivablePayment(debtPayment)
        if (debtOutbox != null) insertOutbox(debtOutbox)
    }

    /**
     * The Kotlin default limit of 50 applies when callers omit it. The newest orders by updatedAt
     * text come first.
     */
    @Query("SELECT * FROM pos_orders ORDER BY updatedAt DESC LIMIT :limit")
    fun recentFlow(limit: Int = 50): Flow<List<OrderEntity>>

    /** Riwayat transaksi oleh 1 kasir. */
    @Query("SELECT * FROM pos_orders WHERE kasir = :kasir ORDER BY updatedAt DESC LIMIT :limit")
    fun recentByKasirFlow(kasir: String, limit: Int = 50): Flow<List<OrderEntity>>

    /**
     * Returns null when no order has that id.
     */
    @Query("SELECT * FROM pos_orders WHERE id = :id")
    suspend fun orderById(id: String): OrderEntity?

    @Query("SELECT * FROM pos_orders WHERE invoiceNo = :invoiceNo")
    suspend fun orderByInvoice(invoiceNo: String): OrderEntity?

    @Query("SELECT * FROM pos_order_items WHERE orderId = :orderId")
    suspend fun itemsOf(orderId: String): List<OrderItemEntity>

    /**
     * A split payment gives several rows for one orderId, one per method.
     */
    @Query("SELECT * FROM pos_order_payments WHERE orderId = :orderId")
    suspend fun paymentsOf(orderId: String): List<OrderPaymentEntity>

    // === Reject ===
    @Query("UPDATE pos_orders SET status = 'VOID' WHERE id = :id")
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
    @Query("UPDATE pos_products SET stokQtyBase = stokQtyBase - :qtyBase WHERE sku = :sku")
    suspend fun reduceStock(sku: String, qtyBase: Double)

    @Query("UPDATE pos_products SET stokQtyBase = stokQtyBase + :qtyBase WHERE sku = :sku")
    suspend fun addStock(sku: String, qtyBase: Double)

    /** Total nominal transaksi DONE di hari tertentu. */
    @Query("SELECT SUM(total) FROM pos_orders WHERE status = 'DONE' AND updatedAt LIKE :day || '%'")
    fun totalOfDayFlow(day: String): Flow<Long?>

    /** Total + jumlah transaksi per hari dalam periode tertentu (dataset Laporan). */
    @Query("""
        SELECT substr(updatedAt,1,10) AS day,
               COUNT(*) AS nOrders,
               SUM(total) AS totalSales,
               SUM(total - subTotal) AS totalDiskon,
               SUM(CASE WHEN voucherDiscount > 0 THEN 1 ELSE 0 END) AS nVoucher,
               SUM(voucherDiscount) AS totalVoucher
        FROM pos_orders
        WHERE status = 'DONE'
          AND updatedAt >= :from AND updatedAt < :to
        GROUP BY day
        ORDER BY day DESC
    """)
    /**
     * The day key is the first 10 characters of updatedAt, and the range bounds are compared as
     * text. Both work only while updatedAt is stored in a fixed-width, sortable format.
     * totalDiskon sums total minus subTotal per order, so its sign depends on which of the two is
     * larger (subTotal 100000 and total 90000 give −10000). Days with no DONE orders produce no
     * row.
     */
    fun dailySalesFlow(from: String, to: String): Flow<List<DailySalesRow>>

    /** Jumlah semua order di hari tertentu. */
    @Query("SELECT COUNT(*) FROM pos_orders WHERE updatedAt LIKE :day || '%'")
    suspend fun countOfDay(day: String): Int

    /**
     * Unlike countOfDay, this counts only DONE orders. The day argument matches as a prefix of
     * updatedAt through LIKE.
     */
    @Query("SELECT COUNT(*) FROM pos_orders WHERE status = 'DONE' AND updatedAt LIKE :day || '%'")
    suspend fun countDoneOfDay(day: String): Int

    /**
     * Same count as countDoneOfDay, but observable, so a screen updates after each sale or void.
     */
    @Query("SELECT COUNT(*) FROM pos_orders WHERE status = 'DONE' AND updatedAt LIKE :day || '%'")
    fun countDoneOfDayFlow(day: String): Flow<Int>

    /** Total order DONE kasir itu di hari tsb. */
    @Query("SELECT SUM(total) FROM pos_orders WHERE status='DONE' AND updatedAt LIKE :day || '%' AND kasir = :kasir")
    fun totalOfDayForKasirFlow(kasir: String, day: String): Flow<Long?>

    /** Ringkasan transaksi: hitung semua order DONE dari :from s/d sekarang. */
    @Query("""
        SELECT COUNT(*)        AS n,
               SUM(total)      AS totalSales,
               SUM(total - subTotal) AS totalDiskon,
               SUM(CASE WHEN voucherDiscount > 0 THEN 1 ELSE 0 END) AS nVoucher,
               SUM(voucherDiscount) AS totalVoucher
        FROM pos_orders
        WHERE status='DONE'
          AND updatedAt >= :from
    """)
    /**
     * Has only a lower bound, so it covers everything from :from to the latest stored order. An
     * aggregate without GROUP BY returns exactly one row even when nothing matches, with n = 0 and
     * the sums NULL.
     */
    fun daySummaryFlow(from: String): Flow<DaySummaryRow?>

    /** Ringkasan per metode bayar dari :from s/d sekarang. */
    @Query("""
        SELECT p.method AS paymentMethod,
               SUM(p.amount) AS totalForMethod,
               COUNT(DISTINCT o.id) AS nOrdersForMethod
        FROM pos_order_payments p
        JOIN pos_orders o ON o.id = p.orderId
        WHERE o.status='DONE'
          AND o.updatedAt >= :from
        GROUP BY p.method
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
        SELECT * FROM pos_orders 
        WHERE updatedAt >= :from AND updatedAt < :to 
        ORDER BY updatedAt DESC
    """)
    /**
     * No status filter here, so voided orders appear alongside DONE ones.
     */
    fun ordersBetweenFlow(from: String, to: String): Flow<List<OrderEntity>>

    /** Ringkasan penjualan berdasarkan periode (total + jumlah transaksi). */
    @Query("""
        SELECT COUNT(*) AS n, SUM(total) AS totalSales, 
               SUM(total - subTotal) AS totalDiskon,
               SUM(CASE WHEN voucherDiscount > 0 THEN 1 ELSE 0 END) AS nVoucher,
               SUM(voucherDiscount) AS totalVoucher
        FROM pos_orders
        WHERE updatedAt >= :from AND updatedAt < :to AND status='DONE'
    """)
    /**
     * Returns the same columns as daySummaryBetweenFlow over the same half-open range. Any
     * DaySummaryRow mapping serves both.
     */
    fun summaryByDayFlow(from: String, to: String): Flow<DaySummaryRow?>

    // ====================================================================
    // === LAPORAN ANALITIK (Owner / Kepala Toko / Kasir — lihat-sendiri) ===
    // ====================================================================

    /** Ringkasan periode agregat (total sales/diskon). */
    @Query("""
        SELECT COUNT(*) AS n,
          SUM(total) AS totalSales,
          SUM(total - subTotal) AS totalDiskon,
          SUM(CASE WHEN voucherDiscount > 0 THEN 1 ELSE 0 END) AS nVoucher,
          SUM(voucherDiscount) AS totalVoucher
        FROM pos_orders WHERE status='DONE' AND updatedAt >= :from AND updatedAt < :to
    """)
    /**
     * Unlike daySummaryFlow, this has an upper bound (exclusive) as well as a lower one.
     */
    fun daySummaryBetweenFlow(from: String, to: String): Flow<DaySummaryRow?>

    /** Ringkasan agregat PER KASIR (lihat-sendiri). */
    @Query("""
        SELECT COUNT(*) AS n, SUM(total) AS totalSales,
          SUM(total - subTotal) AS totalDiskon,
          SUM(CASE WHEN voucherDiscount > 0 THEN 1 ELSE 0 END) AS nVoucher,
          SUM(voucherDiscount) AS totalVoucher
        FROM pos_orders WHERE status='DONE' AND kasir=:kasir
          AND updatedAt >= :from AND updatedAt < :to
    """)
    /**
     * Restricted to one kasir value by exact match, for the cashier's own-view report.
     */
    fun daySummaryForKasirFlow(kasir: String, from: String, to: String): Flow<DaySummaryRow?>

    /** Ringkasan per metode bayar (periode). */
    @Query("""
        SELECT p.method AS paymentMethod, SUM(p.amount) AS totalForMethod,
               COUNT(DISTINCT o.id) AS nOrdersForMethod
        FROM pos_order_payments p JOIN pos_orders o ON o.id = p.orderId
        WHERE o.status='DONE' AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY p.method ORDER BY totalForMethod DESC
    """)
    /**
     * The bounded form of paymentSummaryFlow, with the same per-method counting.
     */
    fun paymentSummaryBetweenFlow(from: String, to: String): Flow<List<PaymentSummaryRow>>

    /** Ringkasan per metode bayar lihat-sendiri kasir. */
    @Query("""
        SELECT p.method AS paymentMethod, SUM(p.amount) AS totalForMethod,
               COUNT(DISTINCT o.id) AS nOrdersForMethod
        FROM pos_order_payments p JOIN pos_orders o ON o.id = p.orderId
        WHERE o.status='DONE' AND o.kasir=:kasir
          AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY p.method ORDER BY totalForMethod DESC
    """)
    /**
     * The per-kasir form of the per-method summary, with exact kasir match and the half-open
     * range.
     */
    fun paymentSummaryForKasirFlow(kasir: String, from: String, to: String): Flow<List<PaymentSummaryRow>>

    /** Top produk dalam periode (unit, qty, omzet). */
    @Query("""
        SELECT COALESCE(i.skuInduk, i.sku) AS sku, i.nama,
          SUM(i.qty * i.jumlahKonversi) AS qtyTerjual,
          SUM(i.total) AS omzet
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        WHERE o.status='DONE' AND o.kasir=:kasir
          AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY COALESCE(i.skuInduk, i.sku), i.nama
        ORDER BY omzet DESC LIMIT :limit
    """)
    /**
     * COALESCE groups variant rows under skuInduk when it is set, otherwise under their own sku.
     * qty × jumlahKonversi gives base units: 2 units with jumlahKonversi 12 count as 24. Grouping
     * also by nama gives separate rows when one sku was sold under different names.
     */
    suspend fun topProductsForKasir(kasir: String, from: String, to: String, limit: Int): List<TopProductRow>

    /**
     * Across all cashiers, with the same grouping, base-unit quantity and omzet ordering as
     * topProductsForKasir.
     */
    @Query("""
        SELECT COALESCE(i.skuInduk, i.sku) AS sku, i.nama,
          SUM(i.qty * i.jumlahKonversi) AS qtyTerjual,
          SUM(i.total) AS omzet
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        WHERE o.status='DONE'
          AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY COALESCE(i.skuInduk, i.sku), i.nama
        ORDER BY omzet DESC LIMIT :limit
    """)
    /**
     * Flow version, so the ranking updates after each sale.
     */
    fun topProductsFlow(from: String, to: String, limit: Int): Flow<List<TopProductRow>>

    /** Top pelanggan dalam periode. */
    @Query("""
        SELECT c.id AS customerId, c.nama AS customerName,
               SUM(o.total) AS totalBelanja, COUNT(o.id) AS nOrder
        FROM pos_customers c JOIN pos_orders o ON o.customerId = c.id
        WHERE o.status = 'DONE' AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY c.id, c.nama ORDER BY totalBelanja DESC LIMIT :limit
    """)
    /**
     * The inner join drops orders with no customerId or whose customer row is absent. Totals group
     * by id, so two customers with the same name stay separate.
     */
    fun topCustomersFlow(from: String, to: String, limit: Int): Flow<List<TopCustomerRow>>

    /** Laporan per kasir dalam periode. */
    @Query("""
        SELECT o.kasir AS kasir, SUM(o.total) AS omzet, COUNT(o.id) AS nOrder
        FROM pos_orders o WHERE o.status = 'DONE'
          AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY o.kasir ORDER BY omzet DESC
    """)
    /**
     * One row per distinct kasir value, ranked by omzet.
     */
    fun salesByCashierFlow(from: String, to: String): Flow<List<CashierSalesRow>>

    /** Laporan per kategori produk dalam periode. */
    @Query("""
        SELECT p.kategori AS category,
          SUM(i.qty * i.jumlahKonversi) AS qty,
          SUM(i.total) AS omzet
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        LEFT JOIN pos_products p ON p.sku = i.sku
        WHERE o.status='DONE' AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY p.kategori ORDER BY omzet DESC
    """)
    /**
     * The LEFT JOIN keeps items whose sku has no product row. Those items, and products with no
     * kategori, are summed into a single row with a NULL category.
     */
    fun salesByCategoryFlow(from: String, to: String): Flow<List<CategorySalesRow>>

    /** Laporan per perangkat dalam periode. */
    @Query("""
        SELECT o.deviceId AS deviceId, SUM(o.total) AS omzet, COUNT(o.id) AS nOrder
        FROM pos_orders o WHERE o.status = 'DONE'
          AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY o.deviceId ORDER BY omzet DESC
    """)
    /**
     * Groups by the deviceId stored on each order. Orders with a NULL deviceId form one group.
     */
    fun salesByDeviceFlow(from: String, to: String): Flow<List<DeviceSalesRow>>

    /** Laporan per grup produk dalam periode. */
    @Query("""
        SELECT p.grup AS groupName,
          SUM(i.qty * i.jumlahKonversi) AS qty,
          SUM(i.total) AS omzet
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        LEFT JOIN pos_products p ON p.sku = i.sku
        WHERE o.status='DONE' AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY p.grup ORDER BY omzet DESC
    """)
    /**
     * The same shape as salesByCategoryFlow, grouped by p.grup instead. Unmatched items again
     * share a NULL group row.
     */
    fun salesByGroupFlow(from: String, to: String): Flow<List<GroupSalesRow>>

    /** Profit per produk (omzet, modal jual, GP). */
    @Query("""
        SELECT COALESCE(i.skuInduk, i.sku) AS sku, i.nama,
          SUM(i.qty * i.jumlahKonversi) AS qty,
          SUM(i.total) AS omzet,
          SUM(COALESCE(l.subtotalHppJual, i.cogsPerUnit * i.qty * i.jumlahKonversi)) AS modalJual,
          SUM(COALESCE(l.gpNilai, i.gpTotal, 0)) AS gpTotal
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        LEFT JOIN pos_cogs_ledger l ON l.orderItemId = i.id AND l.status = 'PAID'
        WHERE o.status='DONE' AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY COALESCE(i.skuInduk, i.sku), i.nama ORDER BY gpTotal DESC
    """)
    /**
     * Cost comes from a 'PAID' ledger row when one matches the item id. Otherwise it is
     * cogsPerUnit × base quantity (cogsPerUnit 1500, qty 2, jumlahKonversi 12 gives 36000). Gross
     * profit takes the ledger gpNilai, then the item's gpTotal, then 0. Results are ordered by
     * gpTotal, highest first.
     */
    fun grossProfitFlow(from: String, to: String): Flow<List<ProfitRow>>

    /** Voucher usage periode — DISCTYPE=VC. */
    @Query("""
        SELECT i.nama AS voucherName,
          COUNT(DISTINCT o.id) AS nTransaksi,
          SUM(i.total * 0) + SUM(o.voucherDiscount) AS totalDiskon,
          SUM(o.total) AS omzet
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        WHERE o.status='DONE' AND i.disctype='VC'
          AND o.updatedAt >= :from AND o.updatedAt < :to
        GROUP BY i.nama ORDER BY totalDiskon DESC
    """)
    /**
     * Only orders having at least one item with disctype 'VC' count, grouped by that item's nama.
     * nTransaksi counts each order once per voucher name.
     */
    fun voucherUsageFlow(from: String, to: String): Flow<List<VoucherUsageRow>>

    /** Diskon breakdown — per sumber periode.
     *  Sumber: diskon item, voucher (DISCTYPE=VC), diskon order (o.orderDiscount),
     *  dan poin loyalitas yang dipakai (o.redeemPoint). */
    @Query("""
        SELECT SUM(i.discNominal)                                       AS diskonItem,
          SUM(CASE WHEN i.disctype='VC' THEN i.discNominal ELSE 0 END)  AS voucherDiskon,
          SUM(o.orderDiscount)                                          AS diskonOrder,
          SUM(o.redeemPoint)                                            AS poinDipakai,
          SUM(o.total)                                                  AS totalOmzet,
          SUM(o.voucherDiscount)                                        AS totalVoucherDiskon
        FROM pos_order_items i JOIN pos_orders o ON o.id = i.orderId
        WHERE o.status='DONE'
          AND o.updatedAt >= :from AND o.updatedAt < :to
    """)
    /**
     * Sums run over item rows joined to their orders and return one row. With no matching rows,
     * every column is NULL.
     */
    fun discountBreakdownFlow(from: String, to: String): Flow<DiscountBreakdownRow?>

    /** Pelanggan aktif dalam periode (transaksi dengan pelanggan). */
    @Query("""
        SELECT COUNT(DISTINCT o.customerId) AS n FROM pos_orders o
        WHERE o.status='DONE' AND o.customerId IS NOT NULL
          AND o.updatedAt >= :from AND o.updatedAt < :to
    """)
    /**
     * Counts distinct non-null customerIds among DONE orders in the range, and 0 when there are
     * none.
     */
    fun activeCustomersFlow(from: String, to: String): Flow<Int>

    /** Outbox pending count — indikator sync. */
    @Query("SELECT COUNT(*) FROM pos_outbox WHERE status IN ('PENDING','FAILED')")
    fun pendingOutboxFlow(): Flow<Int>

    /** Search nota by invoiceNo / customer. */
    @Query("""
        SELECT * FROM pos_orders
        WHERE invoiceNo LIKE '%'||:kw||'%'
           OR customerId IN (SELECT id FROM pos_customers WHERE nama LIKE '%'||:kw||'%')
        ORDER BY updatedAt DESC LIMIT :limit
    """)
    /**
     * The keyword sits between % wildcards, so it matches anywhere in invoiceNo or in a customer
     * name. Any % or _ the user types also acts as a wildcard. Status is not filtered.
     */
    fun searchOrdersFlow(kw: String, limit: Int = 50): Flow<List<OrderEntity>>

    /** List order per customerId. */
    @Query("""
        SELECT * FROM pos_orders
        WHERE customerId = :cid
        ORDER BY updatedAt DESC
        LIMIT :limit
    """)
    /**
     * Uses an exact customerId match, covers all statuses and returns at most 100 rows by default,
     * newest first.
     */
    suspend fun ordersByCustomer(cid: String, limit: Int = 100): List<OrderEntity>
}

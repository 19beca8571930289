/*
 * Room DAO that records stock purchases and serves purchase data back to screens. commitPurchase
 * writes the header, items and stock movements, raises each product's stock, replaces its last
 * cost, then adds an optional cash row and an outbox row. commitDebtPayment overwrites the paid
 * amount and status and logs the cash outflow. The remaining queries feed live lists, the debt
 * list, period summaries and per-SKU cost and history lookups.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface PurchaseDao {

    /**
     * Simpan pembelian: header + item + move + mutasi stok + HPP, lalu kas (bila ada) + outbox.
     */
    @Transaction
    suspend fun commitPurchase(
        purchase: PurchaseEntity,
        items: List<PurchaseItemEntity>,
        moves: List<StockMovementEntity>,
        outbox: OutboxEntity,
        now: String,
        /** Kas keluar bila pelunasan di muka (null = non-tunai / hutang). */
        cashMovement: CashMovementEntity? = null,
    ) {
        // Under @Transaction, a failure in any later insert or update rolls back every write made
        // before it.
        insertPurchase(purchase)
        insertItems(items)
        insertMovements(moves)
        items.forEach {
            // Stock is kept in base units, so qty is multiplied by isi; for example, qty 2 with
            // isi 12 adds 24. An unknown sku matches no row and changes nothing.
            addStock(it.sku, it.qty * it.isi, now)
            // The sku's cost is overwritten, not averaged, so if the same sku appears twice in items,
            // the later item's cost wins.
            updateCost(it.sku, it.cost, now)
        }
        // A null cashMovement writes no cash row, which covers credit or non-cash purchases.
        cashMovement?.let { insertCashMovement(it) }
        insertOutbox(outbox)
    }

    /**
     * Bayar hutang pembelian: catat pembayaran (paid + status) + kas keluar,
     * satu transaksi atomik.
     */
    @Transaction
    suspend fun commitDebtPayment(
        id: String,
        paid: Long,
        status: String,
        cashMovement: CashMovementEntity,
    ) {
        // paid replaces the stored value rather than adding to it, so the caller passes the
        // running total. For example, with 40000 already paid and 30000 more now, it passes 70000.
        updatePayment(id, paid, status)
        insertCashMovement(cashMovement)
    }

    @Insert
    suspend fun insertPurchase(p: PurchaseEntity)

    @Insert
    suspend fun insertItems(items: List<PurchaseItemEntity>)

    @Insert
    suspend fun insertMovements(moves: List<StockMovementEntity>)

    @Insert
    suspend fun insertCashMovement(row: CashMovementEntity)

    /** Tambah stok produk (dalam satuan dasar). */
    @Query("UPDATE products SET baseQty = baseQty + :qtyBase, updatedAt = :now WHERE trackStock = 1 AND id = (SELECT productId FROM stocks WHERE sku = :sku)")
    suspend fun addStock(sku: String, qtyBase: Double, now: String)
    @Query("UPDATE stocks SET cost = :cost, updatedAt = :now WHERE sku = :sku")
    suspend fun updateCost(sku: String, cost: Long, now: String)

    @Insert
    suspend fun insertOutbox(row: OutboxEntity)

    /**
     * Newest first, capped at 100 rows by default; Room re-emits the list when the purchases table
     * changes.
     */
    @Query("SELECT * FROM purchases ORDER BY createdAt DESC LIMIT :limit")
    fun recentFlow(limit: Int = 100): Flow<List<PurchaseEntity>>

    /**
     * Returns null when no purchase has this id.
     */
    @Query("SELECT * FROM purchases WHERE id = :id")
    suspend fun purchaseById(id: String): PurchaseEntity?

    @Query("SELECT * FROM purchase_items WHERE purchaseId = :id")
    suspend fun itemsOf(id: String): List<PurchaseItemEntity>

    /** Sisa hutang per pemasok dari pembelian yang belum lunas, hutang terlama dulu. */
    @Query("""
        SELECT p.supplierId AS supplierId, p.supplierName AS supplierName,
               SUM(p.subTotal - p.paidAmount) AS outstanding
        FROM purchases p WHERE p.subTotal - p.paidAmount > 0
        GROUP BY p.supplierId, p.supplierName
        ORDER BY MIN(p.createdAt) ASC
    """)
    /**
     * outstanding is subTotal minus paidAmount summed per supplier; fully paid purchases drop out.
     */
    fun suppliersWithDebtFlow(): kotlinx.coroutines.flow.Flow<List<SupplierDebtRow>>

    @Query("UPDATE purchases SET paidAmount = :paid, status = :status WHERE id = :id")
    suspend fun updatePayment(id: String, paid: Long, status: String)

    /** Ringkasan pembelian per periode. */
    @Query("""
        SELECT COUNT(*) AS cnt, COALESCE(SUM(subTotal),0) AS total
        FROM purchases WHERE createdAt >= :from AND createdAt < :to
    """)
    /**
     * Half-open like the sales reports: from is included, to is not. COALESCE makes a period
     * with no purchases return zeros instead of nulls.
     */
    fun purchaseSummaryFlow(from: String, to: String): kotlinx.coroutines.flow.Flow<PurchaseSummaryRow>

    /** Harga modal terakhir untuk auto-isi di form pembelian. */
    @Query("SELECT cost FROM stocks WHERE sku = :sku")
    suspend fun lastCost(sku: String): Long?

    // Tabel perbandingan harga modal antar supplier
    @Query("SELECT p.supplierName AS supplierName, p.supplierId AS supplierId, COUNT(*) AS times, MIN(i.cost) AS minCost, MAX(i.cost) AS maxCost, MAX(p.createdAt) AS lastAt, (SELECT i2.cost FROM purchase_items i2 JOIN purchases p2 ON p2.id = i2.purchaseId WHERE i2.sku = :sku AND p2.supplierName = p.supplierName ORDER BY p2.createdAt DESC LIMIT 1) AS lastCost FROM purchase_items i JOIN purchases p ON p.id = i.purchaseId WHERE i.sku = :sku GROUP BY p.supplierName, p.supplierId ORDER BY lastAt DESC LIMIT 5")
    suspend fun supplierPricesOf(sku: String): List<SupplierPriceRow>

    // Tabel riwayat pembelian
    @Query("SELECT p.invoiceNo AS invoiceNo, p.supplierName AS supplierName, p.createdAt AS createdAt, i.qty AS qty, i.unit AS unit, i.cost AS cost FROM purchase_items i JOIN purchases p ON i.purchaseId = p.id WHERE i.sku = :sku ORDER BY p.createdAt DESC LIMIT 5")
    suspend fun historyOf(sku: String): List<PurchaseHistoryRow>
}

/*
 * Saves product returns and refunds in Room and puts the returned goods back into stock.
 * commitReturn writes the header, items, movements, stock increments, an optional cash row and an
 * outbox row in one transaction, so a failure undoes all of them. returnedQty adds up earlier
 * returns of one SKU on one order.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * DAO Retur & Refund. Reaktivitas lewat Room Flow.
 */
@Dao
interface ReturnDao {

    /** Retur terbaru dulu, untuk daftar. */
    @Query("SELECT * FROM returns ORDER BY createdAt DESC LIMIT :limit")
    fun recentFlow(limit: Int = 100): Flow<List<ReturnEntity>>

    /** Item satu retur, untuk detail. */
    @Query("SELECT * FROM return_items WHERE returnId = :id")
    suspend fun itemsOf(id: String): List<ReturnItemEntity>

    /**
     * Qty base [sku] dari [orderId] yang sudah pernah diretur
     * (jumlah qty x isi dari seluruh retur order itu).
     */
    @Query(
        """
        SELECT COALESCE(SUM(ri.qty * ri.isi), 0)
          FROM return_items ri
          JOIN returns r ON r.id = ri.returnId
         WHERE r.orderId = :orderId AND ri.sku = :sku
        """,
    )
    /**
     * COALESCE makes this 0.0 when nothing was returned yet; 2 qty with isi 12 counts as 24.
     */
    suspend fun returnedQty(orderId: String, sku: String): Double

    @Insert
    suspend fun insertReturn(r: ReturnEntity)

    @Insert
    suspend fun insertItems(items: List<ReturnItemEntity>)

    @Insert
    suspend fun insertMovements(moves: List<StockMovementEntity>)

    /**
     * Adds to the base stock of the SKU's product rather than replacing it; an unknown SKU, or a
     * product that does not track stock, changes nothing.
     */
    @Query("UPDATE products SET baseQty = baseQty + :qtyBase, updatedAt = :now WHERE trackStock = 1 AND id = (SELECT productId FROM stocks WHERE sku = :sku)")
    suspend fun addStock(sku: String, qtyBase: Double, now: String)

    /** Refund kas = uang keluar dari laci. */
    @Insert
    suspend fun insertCashMovement(row: CashMovementEntity)

    @Insert
    suspend fun insertOutbox(row: OutboxEntity)

    @Transaction
    suspend fun commitReturn(
        retur: ReturnEntity,
        items: List<ReturnItemEntity>,
        moves: List<StockMovementEntity>,
        outbox: OutboxEntity,
        cashMovement: CashMovementEntity?,
        now: String,
    ) {
        insertReturn(retur)
        insertItems(items)
        insertMovements(moves)
        // stok balik: qty x isi per item
        items.forEach { addStock(it.sku, it.qty * it.isi, now) }
        // A null cashMovement writes no drawer row.
        cashMovement?.let { insertCashMovement(it) }
        // Inside the transaction, the outbox row exists only if every write above succeeded.
        insertOutbox(outbox)
    }
}

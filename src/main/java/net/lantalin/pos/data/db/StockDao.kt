/*
 * Room access to product stock: lookups, stock history, opname records and the writes that change
 * quantities. Every quantity change goes through setStock together with a movement row and an
 * outbox row. commitAdjust and commitOpname wrap those writes in one transaction, so either all of
 * them land or none do.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

// Satu baris per produk dalam satuan dasar; baseCost = harga pokok satuan dasarnya.
private const val STOCK_PRODUCT_ROWS =
    "SELECT p.id AS id, p.name AS name, p.category AS category, p.baseUnit AS baseUnit, p.baseQty AS baseQty, " +
        "COALESCE((SELECT s.cost FROM stocks s WHERE s.productId = p.id AND s.isBase = 1 AND s.deletedAt IS NULL LIMIT 1), 0) AS baseCost " +
        "FROM products p"

/**
 * Stok & opname
 *
 * `commitAdjust` dan `commitOpname` menulis stok, mutasi dan outbox dalam satu transaksi.
 */
@Dao
interface StockDao {

    /**
     * The keyword matches as a substring anywhere in name; a null kw makes the whole pattern NULL,
     * so no rows match. baseCost is the cost of the product's base unit.
     */
    @Query(STOCK_PRODUCT_ROWS + " WHERE p.deletedAt IS NULL AND p.name LIKE '%' || :kw || '%' ORDER BY p.name LIMIT :limit")
    fun stockProductsFlow(kw: String?, limit: Int): Flow<List<StockProductRow>>

    @Query(STOCK_PRODUCT_ROWS + " WHERE p.id = (SELECT productId FROM stocks WHERE sku = :sku) LIMIT 1")
    suspend fun productBySku(sku: String): StockProductRow?

    @Query("SELECT baseQty FROM products WHERE id = :productId")
    suspend fun currentQty(productId: String): Double?

    @Query("SELECT sku FROM stocks WHERE productId = :productId AND isBase = 1 LIMIT 1")
    suspend fun baseSku(productId: String): String?

    @Query("UPDATE products SET baseQty = :qty, updatedAt = :now WHERE id = :productId")
    suspend fun setStock(productId: String, qty: Double, now: String)

    @Insert
    suspend fun insertMovement(m: StockMovementEntity)

    @Insert
    suspend fun insertOpname(o: StockOpnameEntity)

    @Insert
    suspend fun insertOpnameItems(items: List<StockOpnameItemEntity>)

    /**
     * REPLACE lets an outbox row with the same key overwrite the earlier one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOutbox(row: OutboxEntity)

    @Query("SELECT * FROM stock_movements WHERE productId = :productId ORDER BY createdAt DESC")
    fun movementsFlow(productId: String): Flow<List<StockMovementEntity>>

    @Query("SELECT * FROM stock_opnames ORDER BY createdAt DESC")
    fun opnamesFlow(): Flow<List<StockOpnameEntity>>

    @Query("SELECT * FROM stock_opname_items WHERE opnameId = :opnameId")
    suspend fun opnameItems(opnameId: String): List<StockOpnameItemEntity>

    @Query("SELECT productId, unit, isi FROM stocks WHERE deletedAt IS NULL")
    fun allUnitsFlow(): Flow<List<StockUnitRow>>

    /**
     * Columns are renamed to the row's field names, and deleted products are left out.
     */
    @Query(STOCK_PRODUCT_ROWS + " WHERE p.deletedAt IS NULL")
    fun stockValueFlow(): Flow<List<StockProductRow>>

    @Transaction
    open suspend fun commitAdjust(productId: String, newQty: Double, now: String, movement: StockMovementEntity, outbox: OutboxEntity) {
        // Stock, movement and outbox are written in one transaction, so a failure in either insert
        // also rolls back the new quantity.
        setStock(productId, newQty, now)
        insertMovement(movement)
        insertOutbox(outbox)
    }

    @Transaction
    open suspend fun commitOpname(header: StockOpnameEntity, items: List<StockOpnameItemEntity>, movements: List<StockMovementEntity>, outbox: OutboxEntity, now: String) {
        insertOpname(header)
        insertOpnameItems(items)
        movements.forEach { insertMovement(it) }
        // Each counted item sets stock to its counted figure outright rather than adding a
        // difference; if one product appears twice, the later item wins.
        items.forEach { setStock(it.productId, it.countedStok, now) }
        insertOutbox(outbox)
    }
}

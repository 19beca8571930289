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

/**
 * Stok & opname
 *
 * `commitAdjust` dan `commitOpname` menulis stok, mutasi dan outbox dalam satu transaksi.
 */
@Dao
interface StockDao {

    /**
     * The keyword matches as a substring anywhere in nama; a null kw makes the whole pattern NULL,
     * so no rows match.
     */
    @Query("SELECT * FROM products WHERE nama LIKE '%' || :kw || '%' ORDER BY nama LIMIT :limit")
    fun stockProductsFlow(kw: String?, limit: Int): Flow<List<StockProductRow>>

    @Query("SELECT * FROM products WHERE product_code = :sku LIMIT 1")
    suspend fun productBySku(sku: String): StockProductRow?

    @Query("SELECT stok FROM products WHERE id = :productId")
    suspend fun currentQty(productId: String): Double?

    @Query("SELECT product_code FROM products WHERE id = :productId LIMIT 1")
    suspend fun baseSku(productId: String): String?

    @Query("UPDATE products SET stok = :qty, updated_at = :now WHERE id = :productId")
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

    @Query("SELECT * FROM stock_movements WHERE product_id = :productId ORDER BY created_at DESC")
    fun movementsFlow(productId: String): Flow<List<StockMovementEntity>>

    @Query("SELECT * FROM stock_opname ORDER BY approved_at DESC")
    fun opnamesFlow(): Flow<List<StockOpnameEntity>>

    @Query("SELECT * FROM stock_opname_items WHERE opname_id = :opnameId")
    suspend fun opnameItems(opnameId: String): List<StockOpnameItemEntity>

    @Query("SELECT * FROM products WHERE is_active = 1")
    fun allUnitsFlow(): Flow<List<StockUnitRow>>

    /**
     * Columns are renamed to the row's field names, and inactive or deleted products are left out.
     */
    @Query("SELECT id, product_code AS sku, nama, harga_jual AS hargaJual, stok_min AS stokMin, stok FROM products WHERE is_active = 1 AND is_deleted = 0")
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

/*
 * Room access to the customers table. Filtered reads skip soft-deleted rows, and every write
 * stamps updatedAt. Most writes also set dirty = 1. Balances change in two ways: addSaldo and
 * addPoints add to the stored value, while setBalances overwrites it and leaves dirty untouched.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {
    /**
     * An empty kw returns every live customer. Otherwise kw matches a substring of name or phone,
     * so kw "08" finds phone "0812…". search uses the same filter without a stream.
     */
    @Query("SELECT * FROM customers WHERE deletedAt IS NULL AND (:kw = '' OR name LIKE '%'||:kw||'%' OR phone LIKE '%'||:kw||'%') ORDER BY name")
    fun customersFlow(kw: String): Flow<List<CustomerEntity>>

    /** Pencarian pelanggan — plain List. */
    @Query("SELECT * FROM customers WHERE deletedAt IS NULL AND (:keyword = '' OR name LIKE '%'||:keyword||'%' OR phone LIKE '%'||:keyword||'%') ORDER BY name")
    suspend fun search(keyword: String): List<CustomerEntity>

    /**
     * Unlike the searches, this also returns soft-deleted rows.
     */
    @Query("SELECT * FROM customers WHERE id = :id")
    suspend fun byId(id: String?): CustomerEntity?

    @Query("SELECT COUNT(*) FROM customers WHERE deletedAt IS NULL")
    suspend fun count(): Int

    /**
     * REPLACE overwrites the whole row that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: CustomerEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<CustomerEntity>)

    /** Soft delete (customers punya deletedAt). */
    @Query("UPDATE customers SET deletedAt = :now, dirty = 1, updatedAt = :now WHERE id = :id")
    suspend fun softDelete(id: String, now: String)

    /** Set saldo/poin secara mutlak — bukan delta-add. */
    @Query("UPDATE customers SET points = :points, saldo = :saldo, updatedAt = :now WHERE id = :id")
    suspend fun setBalances(id: String, points: Long, saldo: Long, now: String)

    /**
     * Adds to the stored value, so a negative amt subtracts: saldo 5000 with amt -2000 becomes
     * 3000.
     */
    @Query("UPDATE customers SET saldo = saldo + :amt, updatedAt = :now, dirty = 1 WHERE id = :id")
    suspend fun addSaldo(id: String, amt: Long, now: String)

    @Query("UPDATE customers SET points = points + :pts, updatedAt = :now, dirty = 1 WHERE id = :id")
    suspend fun addPoints(id: String, pts: Long, now: String)
}

/*
 * Room access to suppliers: list queries skip rows with deletedAt set and sort by name ignoring
 * case; writes replace whole rows or soft-delete by stamping deletedAt and setting dirty.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SupplierDao {
    /**
     * An empty kw returns every live supplier; otherwise kw matches anywhere in name or phone.
     */
    @Query("""
        SELECT * FROM suppliers
        WHERE deletedAt IS NULL
          AND (:kw = '' OR name LIKE '%' || :kw || '%' OR phone LIKE '%' || :kw || '%')
        ORDER BY name COLLATE NOCASE
    """)
    fun suppliersFlow(kw: String): Flow<List<SupplierEntity>>

    @Query("SELECT * FROM suppliers WHERE deletedAt IS NULL ORDER BY name COLLATE NOCASE")
    suspend fun all(): List<SupplierEntity>

    /**
     * Unlike the list queries, this also returns soft-deleted suppliers.
     */
    @Query("SELECT * FROM suppliers WHERE id = :id")
    suspend fun byId(id: String): SupplierEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(s: SupplierEntity)

    @Query("UPDATE suppliers SET deletedAt = :now, dirty = 1, updatedAt = :now WHERE id = :id")
    suspend fun softDelete(id: String, now: String)

    @Insert
    suspend fun insertOutbox(row: OutboxEntity)

    @Query("SELECT COUNT(*) FROM suppliers WHERE deletedAt IS NULL")
    suspend fun count(): Int
}

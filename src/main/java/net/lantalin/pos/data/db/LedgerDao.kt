/*
 * Room DAO that inserts customer_ledgers rows and streams filtered lists as Flows that update on their
 * own.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerDao {
    /**
     * Rows with the same createdAt are ordered by id.
     */
    @Query("SELECT * FROM customer_ledgers WHERE customerId=:customerId AND kind=:kind ORDER BY createdAt ASC, id ASC")
    fun customerHistoryFlow(customerId: String, kind: String): Flow<List<LedgerEntity>>

    /**
     * A duplicate id fails the insert instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT) suspend fun insert(row: LedgerEntity)

    /**
     * The range is half-open: from is included, to is excluded, and the newest rows come first.
     */
    @Query("SELECT * FROM customer_ledgers WHERE kind=:kind AND createdAt >= :from AND createdAt < :to ORDER BY createdAt DESC")
    fun betweenFlow(kind: String, from: String, to: String): Flow<List<LedgerEntity>>
}

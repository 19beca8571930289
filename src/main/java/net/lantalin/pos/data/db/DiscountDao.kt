/*
 * Stores and reads discount rules through Room: a header row in discounts plus child rows in
 * discount_skus, discount_items, discount_values and discount_groups, all keyed by disc_id. The
 * Flow queries list discounts whose end_date is not yet past, and the suspend lookups read one
 * discount's children or the discounts active for a team on a given day. The save methods write a
 * header and its children together with one outbox row, all in a single transaction.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface DiscountDao {

    /**
     * Room re-emits this Flow when the discounts table changes; status DESC puts status 1 before
     * 0, and newer start_date comes first within each status.
     */
    @Transaction
    @Query(
        "SELECT * FROM discounts WHERE end_date >= date('now') " +
            "ORDER BY status DESC, start_date DESC",
    )
    /**
     * Unlike the other three flows, this one applies no disc_type filter, so every type is listed.
     */
    fun directDiscountsFlow(): Flow<List<DiscountRow>>

    @Transaction
    @Query(
        "SELECT * FROM discounts WHERE end_date >= date('now') AND (disc_type = 1 OR disc_type = 2) " +
            "ORDER BY status DESC, start_date DESC",
    )
    fun qtyDiscountsFlow(): Flow<List<DiscountRow>>

    @Transaction
    @Query(
        "SELECT * FROM discounts WHERE end_date >= date('now') AND disc_type = 3 " +
            "ORDER BY status DESC, start_date DESC",
    )
    fun bxgyFlow(): Flow<List<DiscountRow>>

    @Transaction
    @Query(
        "SELECT * FROM discounts WHERE end_date >= date('now') AND disc_type = 4 " +
            "ORDER BY status DESC, start_date DESC",
    )
    fun tebusFlow(): Flow<List<DiscountRow>>

    @Query("SELECT * FROM discounts WHERE id = :id")
    suspend fun byId(id: String): DiscountEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putDiscount(d: DiscountEntity)

    /**
     * Only the header changes here: child rows stay, and no outbox row is written.
     */
    @Query("UPDATE discounts SET status = :status, updated_at = :now WHERE id = :id")
    suspend fun setStatus(id: String, status: Int, now: String)

    @Query("DELETE FROM discounts WHERE id = :id")
    suspend fun deleteDiscount(id: String)

    @Query("DELETE FROM discount_skus WHERE disc_id = :id")
    suspend fun clearSkus(id: String)

    @Query("DELETE FROM discount_items WHERE disc_id = :id")
    suspend fun clearItems(id: String)

    @Query("DELETE FROM discount_values WHERE disc_id = :id")
    suspend fun clearValues(id: String)

    @Query("DELETE FROM discount_groups WHERE disc_id = :id")
    suspend fun clearGroups(id: String)

    @Insert
    suspend fun insertOutbox(row: OutboxEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putSkus(rows: List<DiscountSkuEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putItems(rows: List<DiscountItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putValues(rows: List<DiscountValueEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putGroups(rows: List<DiscountGroupEntity>)

    @Query(
        "SELECT item_sku FROM discount_items WHERE disc_id = :id AND (tab = 'BUY' OR tab IS NULL)",
    )
    suspend fun itemSkusOf(id: String): List<String>

    /**
     * The header is upserted first, then the old children are cleared and the new ones inserted,
     * because REPLACE only overwrites matching keys and would leave stale rows. discount_skus is
     * not touched. If insertOutbox fails on a conflict, the whole save rolls back.
     */
    @Transaction
    suspend fun saveQty(
        header: DiscountEntity,
        items: List<DiscountItemEntity>,
        values: List<DiscountValueEntity>,
        groups: List<DiscountGroupEntity>,
        outbox: OutboxEntity,
    ) {
        putDiscount(header)
        clearItems(header.id)
        clearValues(header.id)
        clearGroups(header.id)
        putItems(items)
        putValues(values)
        putGroups(groups)
        insertOutbox(outbox)
    }

    /**
     * Clears and rewrites only skus and groups; items and values keep their old rows.
     */
    @Transaction
    suspend fun saveDirect(
        header: DiscountEntity,
        skus: List<DiscountSkuEntity>,
        groups: List<DiscountGroupEntity>,
        outbox: OutboxEntity,
    ) {
        putDiscount(header)
        clearSkus(header.id)
        clearGroups(header.id)
        putSkus(skus)
        putGroups(groups)
        insertOutbox(outbox)
    }

    /**
     * Rewrites all four child tables, so any list passed empty leaves that table with no rows for
     * this discount.
     */
    @Transaction
    suspend fun saveFull(
        header: DiscountEntity,
        skus: List<DiscountSkuEntity>,
        items: List<DiscountItemEntity>,
        values: List<DiscountValueEntity>,
        groups: List<DiscountGroupEntity>,
        outbox: OutboxEntity,
    ) {
        putDiscount(header)
        clearSkus(header.id)
        clearItems(header.id)
        clearValues(header.id)
        clearGroups(header.id)
        putSkus(skus)
        putItems(items)
        putValues(values)
        putGroups(groups)
        insertOutbox(outbox)
    }

    @Query("SELECT * FROM discount_skus WHERE disc_id = :id")
    suspend fun skusOf(id: String): List<DiscountSkuEntity>

    @Query(
        "SELECT * FROM discount_values WHERE disc_id = :id " +
            "ORDER BY tier_order ASC",
    )
    suspend fun tiersOf(id: String): List<DiscountValueEntity>

    @Query("SELECT grp_id FROM discount_groups WHERE disc_id = :id")
    suspend fun groupsOf(id: String): List<String>

    @Query(
        "SELECT * FROM discounts WHERE (disc_type = 1 OR disc_type = 2) AND status = 1 " +
            "AND (active_period = 0 OR (start_date <= :today AND end_date >= :today)) " +
            "AND team_id = :teamId",
    )
    suspend fun activeQtyDiscounts(today: String, teamId: String): List<DiscountEntity>

    @Query(
        "SELECT * FROM discounts WHERE disc_type = 0 AND status = 1 AND tab = :tab " +
            "AND (active_period = 0 OR (start_date <= :today AND end_date >= :today)) " +
            "AND team_id = :teamId",
    )
    suspend fun activeCombos(tab: String, today: String, teamId: String): List<DiscountEntity>
}

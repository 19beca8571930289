/*
 * Stores and reads discount rules through Room: a header row in discounts plus child rows in
 * discount_skus, discount_items, discount_values and discount_groups, all keyed by discountId. The
 * Flow queries list discounts of one tab whose end is not yet past (or open-ended), and the suspend lookups read one
 * discount's children or the discounts active for a team on a given day. The save methods write a
 * header and its children together with one outbox row, all in a single transaction.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

// Baris daftar diskon dengan hitungan item & grup; yang berakhir sebelum hari ini disembunyikan.
private const val DISCOUNT_ROWS =
    "SELECT d.id, d.name, d.jenisPotongan, d.start, d.`end`, d.status, d.skema, " +
        "(SELECT COUNT(*) FROM discount_skus x WHERE x.discountId = d.id) + (SELECT COUNT(*) FROM discount_items x WHERE x.discountId = d.id) AS itemCount, " +
        "(SELECT COUNT(*) FROM discount_groups x WHERE x.discountId = d.id) AS groupCount " +
        "FROM discounts d WHERE (d.`end` IS NULL OR d.`end` >= date('now', 'localtime')) AND d.tab = "

@Dao
interface DiscountDao {

    /**
     * Room re-emits this Flow when the discounts table changes; status DESC puts status 1 before
     * 0, and newer start comes first within each status. The day is compared in local time.
     */
    @Transaction
    @Query(
        DISCOUNT_ROWS + "'item' ORDER BY d.status DESC, d.start DESC",
    )
    /** Diskon Produk (tab item); the three flows below list the qty, bxgy and tebus tabs. */
    fun directDiscountsFlow(): Flow<List<DiscountRow>>

    @Transaction
    @Query(
        DISCOUNT_ROWS + "'qty' ORDER BY d.status DESC, d.start DESC",
    )
    fun qtyDiscountsFlow(): Flow<List<DiscountRow>>

    @Transaction
    @Query(
        DISCOUNT_ROWS + "'bxgy' ORDER BY d.status DESC, d.start DESC",
    )
    fun bxgyFlow(): Flow<List<DiscountRow>>

    @Transaction
    @Query(
        DISCOUNT_ROWS + "'tebus' ORDER BY d.status DESC, d.start DESC",
    )
    fun tebusFlow(): Flow<List<DiscountRow>>

    @Query("SELECT * FROM discounts WHERE id = :id")
    suspend fun byId(id: String): DiscountEntity?

    /** Upsert, not REPLACE: a REPLACE deletes the row first, and the foreign keys would take its child rows with it. */
    @Upsert
    suspend fun putDiscount(d: DiscountEntity)

    /**
     * Only the header changes here: child rows stay, and no outbox row is written.
     */
    @Query("UPDATE discounts SET status = :status, updatedAt = :now WHERE id = :id")
    suspend fun setStatus(id: String, status: Int, now: String)

    @Query("DELETE FROM discounts WHERE id = :id")
    suspend fun deleteDiscount(id: String)

    @Query("DELETE FROM discount_skus WHERE discountId = :id")
    suspend fun clearSkus(id: String)

    @Query("DELETE FROM discount_items WHERE discountId = :id")
    suspend fun clearItems(id: String)

    @Query("DELETE FROM discount_values WHERE discountId = :id")
    suspend fun clearValues(id: String)

    @Query("DELETE FROM discount_groups WHERE discountId = :id")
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
        "SELECT sku FROM discount_items WHERE discountId = :id",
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

    @Query("SELECT * FROM discount_skus WHERE discountId = :id")
    suspend fun skusOf(id: String): List<DiscountSkuEntity>

    @Query(
        "SELECT * FROM discount_values WHERE discountId = :id " +
            "ORDER BY fromQty ASC",
    )
    suspend fun tiersOf(id: String): List<DiscountValueEntity>

    @Query("SELECT teamId FROM discount_groups WHERE discountId = :id")
    suspend fun groupsOf(id: String): List<String>

    @Query(
        "SELECT * FROM discounts d WHERE d.tab = 'qty' AND d.status = 1 " +
            "AND d.start <= :today AND (d.`end` IS NULL OR d.`end` >= :today) " +
            "AND EXISTS (SELECT 1 FROM discount_groups g WHERE g.discountId = d.id AND g.teamId = :teamId)",
    )
    suspend fun activeQtyDiscounts(today: String, teamId: String): List<DiscountEntity>

    @Query(
        "SELECT * FROM discounts d WHERE d.status = 1 AND d.tab = :tab " +
            "AND d.start <= :today AND (d.`end` IS NULL OR d.`end` >= :today) " +
            "AND EXISTS (SELECT 1 FROM discount_groups g WHERE g.discountId = d.id AND g.teamId = :teamId)",
    )
    suspend fun activeCombos(tab: String, today: String, teamId: String): List<DiscountEntity>
}

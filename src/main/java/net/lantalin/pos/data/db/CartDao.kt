/*
 * Room access to cart_lines and drafts. A line with an empty draftId belongs to the live cart,
 * and any other value ties it to a held draft. Holding a cart saves a draft row and re-tags the
 * active lines with that draft's id. Restoring clears the live cart, re-tags the draft's lines
 * back to empty and deletes the draft row, all in one transaction. The Flow read and the suspend
 * read share the same ordering.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/** The live cart and its held drafts. */
@Dao
interface CartDao {
    /**
     * Emits again whenever cart_lines changes; lines with the same sort fall back to the
     * order they were added.
     */
    @Query("SELECT * FROM cart_lines WHERE draftId = '' ORDER BY sort, rowid")
    fun activeFlow(): Flow<List<CartLineEntity>>

    @Query("SELECT * FROM cart_lines WHERE draftId = '' ORDER BY sort, rowid")
    suspend fun active(): List<CartLineEntity>

    /**
     * LIMIT 1 returns an arbitrary match when several active lines share the SKU.
     */
    @Query("SELECT * FROM cart_lines WHERE draftId = '' AND sku = :sku LIMIT 1")
    suspend fun activeBySku(sku: String): CartLineEntity?

    @Query("SELECT * FROM cart_lines WHERE draftId = '' AND sku = :sku AND name = :name LIMIT 1")
    suspend fun activeBySkuAndName(sku: String, name: String): CartLineEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(line: CartLineEntity)

    /** Bulk insert/replace — used when a draft's lines are brought into the cart. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putAll(lines: List<CartLineEntity>)

    @Query("DELETE FROM cart_lines WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Only the live cart is cleared; lines of held drafts survive.
     */
    @Query("DELETE FROM cart_lines WHERE draftId = ''")
    suspend fun clearActive()

    @Query("SELECT * FROM drafts ORDER BY createdAt DESC")
    fun draftsFlow(): Flow<List<DraftEntity>>

    /**
     * This query has no ORDER BY, so the order the rows come back in decides their new sort
     * on restore.
     */
    @Query("SELECT * FROM cart_lines WHERE draftId = :draftId")
    suspend fun linesOfDraft(draftId: String): List<CartLineEntity>

    @Query("SELECT * FROM drafts WHERE id = :id")
    suspend fun draftById(id: String): DraftEntity?

    @Query("SELECT COALESCE(MAX(sort), 0) FROM cart_lines WHERE draftId = ''")
    suspend fun maxSort(): Int

    /**
     * REPLACE overwrites any draft that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDraft(draft: DraftEntity)

    // Detach the active cart's lines into a saved draft (same id).
    @Query("UPDATE cart_lines SET draftId = :draftId WHERE draftId = ''")
    suspend fun moveActiveToDraft(draftId: String)

    // Bring a draft's lines back into the active cart (same ids).
    // Transactional so it can't half-apply.
    @Transaction
    suspend fun restoreDraftToActive(draftId: String) {
        // An unknown or empty draft restores nothing, so the live cart is left untouched and the
        // draft row stays.
        val lines = linesOfDraft(draftId)
        if (lines.isEmpty()) return
        clearActive()
        // Runs after clearActive, so the live cart is empty and COALESCE yields 0; three restored
        // lines then get sort 0, 1 and 2.
        val base = maxSort()
        // The line ids are kept, so REPLACE overwrites the same rows instead of duplicating them.
        putAll(lines.mapIndexed { i, l -> l.copy(draftId = "", sort = base + i) })
        // Only the draft row is removed here, because its lines now carry an empty draftId.
        deleteDraft(draftId)
    }

    @Query("DELETE FROM drafts WHERE id = :id")
    suspend fun deleteDraft(id: String)
}

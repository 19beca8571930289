/*
 * Declares the catalog data access: reads and upserts of teams, tables, products, stocks and price
 * groups, plus keyword, full-text and SKU lookups that return ProductRow results scoped by a team
 * id and a today string. The full-text index is kept apart from products and stocks; fillFts fills
 * it, clearFts empties it, and rebuildFts runs the two in that order. Most members suspend, while
 * teamsFlow and tablesFlow return Flow streams of their lists.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    @Query("SELECT * FROM teams ORDER BY isDefault DESC, name")
    suspend fun teams(): List<TeamEntity>

    @Query("SELECT * FROM teams ORDER BY isDefault DESC, name")
    fun teamsFlow(): Flow<List<TeamEntity>>

    @Upsert
    suspend fun upsertTeams(rows: List<TeamEntity>)

    @Upsert
    suspend fun upsertTeam(row: TeamEntity)

    @Query("SELECT * FROM teams WHERE id = :id")
    suspend fun teamById(id: String): TeamEntity?

    @Query("DELETE FROM teams WHERE id = :id")
    suspend fun deleteTeam(id: String)

    @Query("SELECT COUNT(*) FROM customers WHERE teamId = :teamId AND deletedAt IS NULL")
    suspend fun customersInTeam(teamId: String): Int

    @Query("SELECT * FROM tables ORDER BY area, name")
    fun tablesFlow(): Flow<List<TableEntity>>

    @Upsert
    suspend fun upsertTables(rows: List<TableEntity>)

    @Upsert
    suspend fun upsertProducts(rows: List<ProductEntity>)

    @Upsert
    suspend fun upsertStocks(rows: List<StockEntity>)

    @Query("DELETE FROM product_fts")
    suspend fun clearFts()

    @Query("INSERT INTO product_fts(sku, searchText) SELECT sku, searchText FROM stocks WHERE deletedAt IS NULL")
    suspend fun fillFts()

    @Query("SELECT COUNT(*) FROM product_fts")
    suspend fun ftsCount(): Int

    @Query("SELECT COUNT(*) FROM stocks")
    suspend fun stockCount(): Int

    @Query("SELECT DISTINCT category FROM products WHERE deletedAt IS NULL ORDER BY category COLLATE NOCASE")
    suspend fun categories(): List<String>

    /**
     * Returns at most limit rows, 60 unless the caller passes another value; searchFts and
     * searchStockOnly use the same default.
     */
    @Query(PRODUCT_ROWS + " AND (:keyword = '' OR s.searchText LIKE '%' || :keyword || '%') ORDER BY s.fullName COLLATE NOCASE LIMIT :limit")
    suspend fun search(keyword: String, teamId: String?, today: String, limit: Int = 60): List<ProductRow>

    @Query(PRODUCT_ROWS + " AND (s.sku IN (SELECT sku FROM product_fts WHERE product_fts MATCH :match) OR s.sku LIKE :prefix || '%') ORDER BY s.fullName COLLATE NOCASE LIMIT :limit")
    suspend fun searchFts(match: String, prefix: String, teamId: String?, today: String, limit: Int = 60): List<ProductRow>

    @Query(PRODUCT_ROWS + " AND s.sku = :sku LIMIT 1")
    suspend fun findBySku(sku: String, teamId: String?, today: String): ProductRow?

    @Query(PRODUCT_ROWS + " AND s.productId = :productId ORDER BY s.isBase DESC, s.sort")
    suspend fun unitsOf(productId: String, teamId: String?, today: String): List<ProductRow>

    @Query("SELECT sku, cost FROM stocks WHERE sku IN (:skus)")
    suspend fun costsForSkus(skus: List<String>): List<SkuCostRow>

    @Query("SELECT s.sku FROM stocks s JOIN products p ON p.id = s.productId WHERE p.trackStock = 0")
    suspend fun noStockSkus(): List<String>

    @Query("SELECT pg.* FROM price_groups pg JOIN stocks s ON s.sku = pg.sku WHERE s.productId = :productId")
    suspend fun priceGroupsOfProduct(productId: String): List<PriceGroupEntity>

    @Upsert
    suspend fun upsertPriceGroups(rows: List<PriceGroupEntity>)

    @Query("DELETE FROM price_groups WHERE sku IN (:skus)")
    suspend fun deletePriceGroups(skus: List<String>)

    /** Kosongkan lalu isi ulang indeks FTS. */
    suspend fun rebuildFts() {
        clearFts()
        fillFts()
    }

    @Query(PRODUCT_ROWS + " AND p.trackStock = 1 AND (:keyword = '' OR s.searchText LIKE '%' || :keyword || '%') ORDER BY s.fullName COLLATE NOCASE LIMIT :limit")
    suspend fun searchStockOnly(keyword: String, teamId: String?, today: String, limit: Int = 60): List<ProductRow>
}

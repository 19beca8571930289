/*
 * Declares the catalog data access: reads and upserts of teams, tables, products, stocks and price
 * groups, plus keyword, full-text and SKU lookups that return ProductRow results scoped by a team
 * id and a today string. The full-text index is kept apart from products and stocks; fillFts fills
 * it, clearFts empties it, and rebuildFts runs the two in that order. Most members suspend, while
 * teamsFlow and tablesFlow return Flow streams of their lists.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.Flow

interface CatalogDao {
    suspend fun teams(): List<TeamEntity>

    fun teamsFlow(): Flow<List<TeamEntity>>

    suspend fun upsertTeams(rows: List<TeamEntity>)

    suspend fun upsertTeam(row: TeamEntity)

    suspend fun teamById(id: String): TeamEntity?

    suspend fun deleteTeam(id: String)

    suspend fun customersInTeam(teamId: String): Int

    fun tablesFlow(): Flow<List<TableEntity>>

    suspend fun upsertTables(rows: List<TableEntity>)

    suspend fun upsertProducts(rows: List<ProductEntity>)

    suspend fun upsertStocks(rows: List<StockEntity>)

    suspend fun clearFts()

    suspend fun fillFts()

    suspend fun ftsCount(): Int

    suspend fun stockCount(): Int

    suspend fun categories(): List<String>

    /**
     * Returns at most limit rows, 60 unless the caller passes another value; searchFts and
     * searchStockOnly use the same default.
     */
    suspend fun search(keyword: String, teamId: String, today: String, limit: Int = 60): List<ProductRow>

    suspend fun searchFts(match: String, prefix: String, teamId: String, today: String, limit: Int = 60): List<ProductRow>

    suspend fun findBySku(sku: String, teamId: String, today: String): ProductRow?

    suspend fun unitsOf(productId: String, teamId: String, today: String): List<ProductRow>

    suspend fun costsForSkus(skus: List<String>): List<SkuCostRow>

    suspend fun noStockSkus(): List<String>

    suspend fun priceGroupsOfProduct(productId: String): List<PriceGroupEntity>

    suspend fun upsertPriceGroups(rows: List<PriceGroupEntity>)

    suspend fun deletePriceGroups(skus: List<String>)

    /** Kosongkan lalu isi ulang indeks FTS. */
    suspend fun rebuildFts() {
        clearFts()
        fillFts()
    }

    suspend fun searchStockOnly(keyword: String, teamId: String, today: String, limit: Int = 60): List<ProductRow>
}

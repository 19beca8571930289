/*
 * Reads and writes the catalog kept in products, stocks (one row per sku/unit), product_variants
 * and the product_fts keyword index. Nothing updates product_fts automatically, so stock writes
 * must be wrapped in unindexProduct/indexProduct; saveProduct does this in one transaction. Lists
 * come back as Flows that re-emit when their tables change. Lookups and counts are one-shot
 * suspend calls. Most deletes are soft: they set deletedAt to a timestamp the caller passes in.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {

    /** Ringkasan katalog: satu baris per produk, satuannya digabung (stok JOIN header produk). */
    @Query(
        """
        SELECT p.id AS id, p.name AS name, p.category AS category, p.baseUnit AS baseUnit,
               p.baseQty AS baseQty, p.minStock AS minStock, COUNT(s.sku) AS unitCount,
               MIN(s.price) AS minPrice, MAX(s.price) AS maxPrice, p.image AS image,
               p.trackStock AS trackStock
        FROM stocks s JOIN products p ON p.id = s.productId
        WHERE s.deletedAt IS NULL AND p.deletedAt IS NULL
          AND (:kw = '' OR p.id IN (SELECT productId FROM stocks WHERE deletedAt IS NULL
               AND sku IN (SELECT sku FROM product_fts WHERE product_fts MATCH :kw)))
        GROUP BY p.id
        ORDER BY p.name COLLATE NOCASE
        LIMIT :limit
        """,
    )
    /**
     * kw goes to FTS MATCH, so it uses FTS query syntax, and an empty kw skips the index entirely.
     * A product shows when any of its units matches; results are ordered by product name ignoring
     * case, and limit counts products.
     */
    fun productListFlow(kw: String, limit: Int): Flow<List<ProductListRow>>

    @Query(
        """
        SELECT s.sku AS sku, s.fullName AS name, s.unit AS unit, s.price AS price
        FROM stocks s JOIN products p ON p.id = s.productId
        WHERE s.sku != '' AND s.deletedAt IS NULL AND p.deletedAt IS NULL
          AND (:kw = '' OR s.fullName LIKE '%' || :kw || '%' OR s.sku LIKE '%' || :kw || '%')
        ORDER BY s.fullName COLLATE NOCASE
        """,
    )
    /**
     * Plain LIKE substring search, not FTS: kw "89" matches barcode (sku) "8991234". Only stocks
     * with a non-empty sku on a live product appear.
     */
    fun barcodeRowsFlow(kw: String): Flow<List<BarcodeRow>>

    // --- Produk ---
    @Upsert
    suspend fun putProduct(product: ProductEntity)

    /**
     * Menulis baris FTS (`product_fts`) untuk seluruh stok aktif sebuah produk.
     * Tidak ada trigger; pemanggil yang menjaga indeks.
     */
    @Query(
        """
        INSERT INTO product_fts(sku, searchText)
        SELECT sku, searchText FROM stocks WHERE productId = :productId AND deletedAt IS NULL
        """,
    )
    /**
     * Inserts without removing anything, so calling it twice with no unindexProduct in between
     * leaves duplicate FTS rows per sku.
     */
    suspend fun indexProduct(productId: String)

    /**
     * Finds skus through the current stocks rows, deleted or not, so it must run before those rows
     * are removed or given new skus.
     */
    @Query("DELETE FROM product_fts WHERE sku IN (SELECT sku FROM stocks WHERE productId = :productId)")
    suspend fun unindexProduct(productId: String)

    /**
     * Seluruh stok milik produk. Pemanggil harus memanggil [indexProduct]
     * (atau [unindexProduct]) setelah mengubah stok — tidak ada trigger yang
     * melakukannya secara otomatis.
     */
    @Upsert
    suspend fun putStocks(stocks: List<StockEntity>)

    @Upsert
    suspend fun putVariants(rows: List<ProductVariantEntity>)

    @Query("DELETE FROM product_variants WHERE productId = :productId")
    suspend fun clearVariants(productId: String)

    @Query("DELETE FROM stocks WHERE productId = :productId")
    suspend fun deleteStocksOfProduct(productId: String)

    /**
     * Rows stay in the table, so their skus stay in product_fts until unindexProduct runs.
     */
    @Query("UPDATE stocks SET deletedAt = :now WHERE productId = :productId")
    suspend fun softDeleteStocksOfProduct(productId: String, now: String)

    /** Varian produk, diurutkan sort. */
    @Query("SELECT * FROM product_variants WHERE productId = :productId ORDER BY sort, id")
    suspend fun variantsOf(productId: String): List<ProductVariantEntity>

    /** Ganti seluruh varian sebuah produk dengan daftar baru. */
    @Transaction
    suspend fun saveVariants(productId: String, variants: List<ProductVariantEntity>) {
        // Runs in one transaction, so if putVariants fails the clear is rolled back and the old
        // variants remain.
        clearVariants(productId); putVariants(variants)
    }

    /** Simpan header + seluruh unit sebuah produk DAN indeks FTS-nya (IO). */
    @Transaction
    suspend fun saveProduct(product: ProductEntity, units: List<StockEntity>) {
        // Order matters. Old FTS rows go first, while the old stocks still name their skus. Stocks
        // are then replaced wholesale, so units missing from the list vanish. The new skus are
        // indexed last, and everything commits together.
        unindexProduct(product.id)
        putProduct(product); deleteStocksOfProduct(product.id); putStocks(units)
        indexProduct(product.id)
    }

    /** Seluruh satuan milik produk. */
    @Query("SELECT * FROM stocks WHERE productId = :productId ORDER BY isBase DESC, unit")
    suspend fun unitsForProduct(productId: String): List<StockEntity>

    /**
     * Returns null when no row has the sku. skuExists returns the row count, so 0 means the sku is
     * unused.
     */
    @Query("SELECT productId FROM stocks WHERE sku = :sku LIMIT 1")
    suspend fun skuProductId(sku: String): String?
    @Query("SELECT COUNT(*) FROM stocks WHERE sku = :sku")
    suspend fun skuExists(sku: String): Int

    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun productById(id: String): ProductEntity?

    @Query("UPDATE products SET deletedAt = :now WHERE id = :id")
    suspend fun softDeleteProduct(id: String, now: String)

    @Query("DELETE FROM product_fts")
    suspend fun wipeFts()
    @Query("DELETE FROM price_groups")
    suspend fun wipePriceGroups()
    @Query("DELETE FROM product_variants")
    suspend fun wipeVariants()
    @Query("DELETE FROM stocks")
    suspend fun wipeStocks()
    @Query("DELETE FROM products")
    suspend fun wipeProducts()

    @Transaction
    suspend fun clearAllProductData() {
        // All five deletes share one transaction: either every table is emptied or none is.
        wipeFts()
        wipePriceGroups()
        wipeVariants()
        wipeStocks()
        wipeProducts()
    }

    @Query("SELECT COUNT(*) FROM products WHERE deletedAt IS NULL")
    suspend fun productCount(): Int

    @Query("SELECT COUNT(*) FROM products WHERE deletedAt IS NULL")
    fun productCountFlow(): Flow<Int>

    /**
     * A product that tracks stock qualifies when its base quantity is at or below minStock (e.g.
     * baseQty 3 against minStock 5), and the lowest quantity comes first.
     */
    @Query(
        """
        SELECT p.id AS id, p.name AS name, p.category AS category, p.baseUnit AS baseUnit,
               p.baseQty AS baseQty, p.minStock AS minStock, COUNT(u.sku) AS unitCount,
               MIN(u.price) AS minPrice, MAX(u.price) AS maxPrice, p.image AS image,
               p.trackStock AS trackStock
        FROM products p
        JOIN stocks u ON u.productId = p.id
        WHERE p.deletedAt IS NULL AND u.deletedAt IS NULL AND p.trackStock = 1 AND p.baseQty <= p.minStock
        GROUP BY p.id
        ORDER BY p.baseQty ASC
        """,
    )
    fun lowStockFlow(): Flow<List<ProductListRow>>

    // --- Kategori ---
    @Query("SELECT * FROM categories WHERE deletedAt IS NULL ORDER BY name COLLATE NOCASE")
    fun categoriesFlow(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories WHERE deletedAt IS NULL ORDER BY name COLLATE NOCASE")
    suspend fun categoriesOnce(): List<CategoryEntity>

    @Query("SELECT COUNT(*) FROM categories WHERE deletedAt IS NULL")
    suspend fun categoryCount(): Int
    @Upsert
    suspend fun putCategory(row: CategoryEntity)
    /**
     * The row stays in the table; categoriesFlow, categoriesOnce and categoryCount hide it through
     * deletedAt IS NULL.
     */
    @Query("UPDATE categories SET deletedAt = :now WHERE id = :id")
    suspend fun softDeleteCategory(id: String, now: String)

    // --- Satuan ---
    @Query("SELECT * FROM units WHERE deletedAt IS NULL ORDER BY name COLLATE NOCASE")
    fun unitsFlow(): Flow<List<UnitEntity>>

    @Query("SELECT * FROM units WHERE deletedAt IS NULL ORDER BY name COLLATE NOCASE")
    suspend fun unitsOnce(): List<UnitEntity>

    @Query("SELECT COUNT(*) FROM units WHERE deletedAt IS NULL")
    suspend fun unitCount(): Int
    @Upsert
    suspend fun putUnit(row: UnitEntity)
    /**
     * Same soft delete as categories; units queries filter on deletedAt.
     */
    @Query("UPDATE units SET deletedAt = :now WHERE id = :id")
    suspend fun softDeleteUnit(id: String, now: String)
}

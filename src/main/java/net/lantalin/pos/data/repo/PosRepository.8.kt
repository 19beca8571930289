/*
 * Stands between callers and the product, catalog, customer and session DAOs. It seeds base data
 * once, guarded by a stored flag, and runs product searches that try an FTS prefix query before
 * falling back to a plain search. It also passes through catalog and category reads. Seeding and
 * ensureSearchIndex can be called repeatedly: their count and flag checks make later calls do
 * nothing.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.AccountEntity
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.CategoryEntity
import net.lantalin.pos.data.db.CustomerDao
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.data.db.TableEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val productDao: ProductDao,
    private val catalog: CatalogDao,
    private val customers: CustomerDao,
    private val session: SessionDao,
) {

    /**
     * Isi data dasar SATU KALI (flag base-seeded) - kelompok, pelanggan, akun, metode pembayaran.
     * Satuan bawaan diisi bila belum ada satuan sama sekali.
     * Selalu menyimpan jenis usaha yg dipilih.
     */
    suspend fun seedIfEmpty(mode: String) {
        // Written before the flag check, so the chosen mode is saved on every call, even after
        // seeding.
        putSetting("jenis-usaha", mode)
        // Checked apart from the flag, so default units come back whenever the unit table is
        // empty.
        if (productDao.unitCount() == 0) {
            SeedData.defaultUnits().forEach { productDao.putUnit(it) }
        }
        val s = setting("base-seeded", "")
        // Once the flag reads "1", the team, customer, account and payment-method steps are
        // skipped. The flag is only written at the end, so a failure partway leaves it unset and
        // the next call repeats the steps.
        if (s == "1") return
        catalog.upsertTeams(SeedData.teams)
        // Pelanggan bawaan: hanya yang pertama dari data seed
        if (customers.count() == 0) customers.upsertAll(listOf(SeedData.customers().first()))
        // Akun bawaan "Kas Toko" dan "Bank" (hanya kalau belum ada akun sama sekali)
        if (session.accountCount() == 0) {
            val now = Fmt.now()
            // The cash account gets the fixed id "kas", while Bank gets a fresh uuid.
            session.upsertAccount(AccountEntity("kas", "Kas Toko", "KAS", createdAt = now, updatedAt = now))
            session.upsertAccount(AccountEntity(Fmt.uuid(), "Bank", "BANK", createdAt = now, updatedAt = now))
        }
        // Metode pembayaran bawaan (hanya kalau belum ada sama sekali)
        if (session.paymentMethodCount() == 0) {
            val t = Fmt.now()
            // sortOrder follows list position: QRIS 0, Transfer Bank 1, Debit/Kartu 2.
            listOf("QRIS", "Transfer Bank", "Debit/Kartu").forEachIndexed { i, name ->
                session.upsertPaymentMethod(
                    PaymentMethodEntity(Fmt.uuid(), name, sortOrder = i, createdAt = t, updatedAt = t),
                )
            }
        }
        putSetting("base-seeded", "1")
    }

    // ---------- Produk ----------
    suspend fun teams(): List<TeamEntity> = catalog.teams()

    fun tablesFlow(): Flow<List<TableEntity>> = catalog.tablesFlow()

    suspend fun searchProducts(keyword: String, teamId: String?, limit: Int = 60): List<ProductRow> {
        val q = keyword.trim()
        // A blank keyword skips FTS and passes an empty string to the plain search.
        if (q.isEmpty()) return catalog.search("", teamId, Fmt.today(), limit)
        // Pakai FTS untuk prefiks; fallback ke pencarian biasa bila kata tak bisa dipetakan atau FTS gagal
        val fts = ftsQuery(q) ?: return catalog.search(q.uppercase(), teamId, Fmt.today(), limit)
        // Strips the LIKE wildcards, so "50%" is matched as "50".
        val like = q.replace("%", "").replace("_", "")
        return try {
            catalog.searchFts(fts, like, teamId, Fmt.today(), limit)
        } catch (e: Exception) {
            catalog.search(q.uppercase(), teamId, Fmt.today(), limit)
        }
    }

    /** Ubah input user jadi ekspresi FTS prefiks: "ayam getuk" -> "ayam* getuk*". */
    private fun ftsQuery(keyword: String): String? {
        // Example: "  ay-am getuk" splits into "", "ay-am", "getuk". These filter to "ayam" and
        // "getuk" and join as "ayam* getuk*".
        val terms = keyword.split(Regex("\\s+"))
            .map { it.filter { c -> c.isLetterOrDigit() } }
            .filter { it.isNotEmpty() }
        if (terms.isEmpty()) return null
        return terms.joinToString(" ") { "${it}*" }
    }

    /** Pastikan indeks FTS terisi (sekali, untuk data lama yang belum terindeks). */
    suspend fun ensureSearchIndex() {
        // A non-zero count means the index is already filled, so it is rebuilt only when it is
        // empty and products exist.
        if (catalog.ftsCount() != 0) return
        if (productDao.productCount() > 0) catalog.rebuildFts()
    }

    // Pencarian produk untuk stok (searchStockOnly).
    suspend fun searchStockProducts(keyword: String, teamId: String?, limit: Int = 60): List<ProductRow> =
        catalog.searchStockOnly(keyword.trim().uppercase(), teamId, Fmt.today(), limit)

    /**
     * The SKU is passed as given, with no trimming or uppercasing, unlike the searches.
     */
    suspend fun productBySku(sku: String, teamId: String?): ProductRow? =
        catalog.findBySku(sku, teamId, Fmt.today())

    suspend fun unitsOf(productId: String, teamId: String?): List<ProductRow> =
        catalog.unitsOf(productId, teamId, Fmt.today())

    suspend fun categories(): List<String> = catalog.categories()

    // ---------- Kategori produk (entitas sendiri, bukan string produk) ----------
    fun categoriesFlow(): Flow<List<CategoryEntity>> = productDao.categoriesFlow()

    /**
     * Reads the category entities once, unlike categoriesFlow, which keeps emitting.
     */
    suspend fun categoriesOnce(): List<CategoryEntity> = productDao.categoriesOnce()

}

/*
 * Keeps a local store of customers, suppliers and purchases, and works out default buy costs for
 * SKUs. Edits to customers and suppliers write the local row first, then queue an outbox entry
 * whose JSON payload carries the change for a later sync. Deletes are soft: a row gets a deletion
 * timestamp rather than being removed. Buy-cost lookups prefer the last purchase cost, then the
 * product's cost, then zero.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.CustomerDao
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.PurchaseDao
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseHistoryRow
import net.lantalin.pos.data.db.PurchaseItemEntity
import net.lantalin.pos.data.db.SupplierDao
import net.lantalin.pos.data.db.SupplierEntity
import net.lantalin.pos.data.db.SupplierPriceRow
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val catalog: CatalogDao,
    private val customers: CustomerDao,
    private val supplierDao: SupplierDao,
    private val purchaseDao: PurchaseDao,
) {
    private fun customerPayload(c: CustomerEntity): String =
        """{"id":"${c.id}","name":"${jsonEscape(c.name)}","phone":"${c.phone ?: ""}","email":"${c.email ?: ""}","team_id":"${c.teamId ?: ""}"}"""

    suspend fun deleteCustomer(id: String) {
        // Pelanggan default "umum" tidak bisa dihapus
        if (id == "umum") return
        // The local soft delete runs before the delete is queued, so the row is already marked
        // when the outbox entry is written.
        customers.softDelete(id, Fmt.now())
        enqueue("customer_delete", id, """{"id":"$id"}""")
    }

    // ===== Supplier =====
    /** Daftar supplier offline, difilter dengan [keyword]. */
    fun suppliersFlow(keyword: String): Flow<List<SupplierEntity>> =
        supplierDao.suppliersFlow(keyword.trim())

    suspend fun suppliersOnce(): List<SupplierEntity> = supplierDao.all()

    /** Buat supplier baru / ubah supplier:
     *  UUID client-generated → outbox (sync 'supplier'). */
    suspend fun saveSupplier(
        id: String?, name: String, phone: String?, address: String?,
    ): Result<Unit> {
        // A blank name fails before any read or write, so nothing is stored or queued.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama supplier wajib diisi"))
        // Only an existing row's deletedAt is carried over, so editing a soft-deleted supplier
        // leaves it deleted; a null or unknown id gives null.
        val existing = id?.let { supplierDao.byId(it) }
        // A null id creates a new supplier with a fresh UUID; an all-space phone or address is
        // stored as null.
        val s = SupplierEntity(
            id = id ?: Fmt.uuid(),
            name = name.trim(),
            phone = phone?.trim()?.ifBlank { null },
            address = address?.trim()?.ifBlank { null },
            updatedAt = Fmt.now(),
            deletedAt = existing?.deletedAt,
            dirty = true,
        )
        // The row is upserted before its outbox entry, so the queued payload matches what is
        // stored locally.
        supplierDao.upsert(s)
        // Push ke outbox
        supplierDao.insertOutbox(
            OutboxEntity(
                id = Fmt.uuid(), entity = "supplier", entityId = s.id,
                payloadJson = supplierPayload(s), createdAt = Fmt.now(),
            )
        )
        return Result.success(Unit)
    }

    suspend fun deleteSupplier(id: String) {
        // The soft delete is recorded locally, and its outbox payload carries only the id.
        supplierDao.softDelete(id, Fmt.now())
        supplierDao.insertOutbox(
            OutboxEntity(
                id = Fmt.uuid(), entity = "supplier_delete", entityId = id,
                payloadJson = """{"id":"$id"}""", createdAt = Fmt.now(),
            )
        )
    }

    /**
     * The name goes under the key "supplier" rather than "name", and the name and address pass
     * through jsonEscape.
     */
    private fun supplierPayload(s: SupplierEntity): String =
        """{"id":"${s.id}","supplier":"${jsonEscape(s.name)}","phone":"${s.phone ?: ""}","address":"${jsonEscape(s.address ?: "")}"}"""

    // ===== Pembelian (Stok Masuk) =====
    /** Riwayat pembelian terbaru (lokal). */
    fun purchasesFlow(): Flow<List<PurchaseEntity>> = purchaseDao.recentFlow()

    suspend fun purchaseItems(id: String): List<PurchaseItemEntity> =
        purchaseDao.itemsOf(id)

    /** Harga beli terakhir SKU. Null = belum ada pembelian. */
    suspend fun lastPurchaseCost(sku: String): Long? = purchaseDao.lastCost(sku)

    /**
     * Default `buy_cost` untuk satu SKU:
     * urutan prioritas → pembelian terakhir → `buy_cost` di produk → 0.
     */
    suspend fun defaultBuyCost(sku: String): Long {
        // A known last purchase cost returns at once, and the product table is not read.
        purchaseDao.lastCost(sku)?.let { return it }
        val prod = catalog.costsForSkus(listOf(sku)).firstOrNull()
        return prod?.cost ?: 0L
    }

    /** Harga beli default per SKU: pembelian terakhir → `buy_cost` di produk → 0. */
    suspend fun buyCosts(skus: List<String>): Map<String, Long> {
        // An empty list returns without touching either DAO.
        if (skus.isEmpty()) return emptyMap()
        val fromProducts: Map<String, Long> =
            catalog.costsForSkus(skus).associate { it.sku to it.cost }
        // One catalog query covers all SKUs, but lastCost runs once per SKU. For example, if A's
        // last purchase was 5000 and B has only a product cost of 3000, the result is {A=5000,
        // B=3000}, and a SKU with neither maps to 0.
        return skus.associateWith { s ->
            purchaseDao.lastCost(s) ?: fromProducts[s] ?: 0L
        }
    }

    /** Riwayat pembelian SKU (lokal). */
    suspend fun purchaseHistoryOf(sku: String): List<PurchaseHistoryRow> =
        purchaseDao.historyOf(sku)

    /** Harga beli per supplier untuk satu SKU (lokal). */
    suspend fun supplierPricesOf(sku: String): List<SupplierPriceRow> =
        purchaseDao.supplierPricesOf(sku)

}

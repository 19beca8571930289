/*
 * Reads and writes per-SKU direct discounts through DiscountDao and hand-builds JSON payload
 * strings for stock movements and opname. Discount details combine the header, its groups and its
 * SKU rows, with each SKU looked up in the catalog for display data. Saving validates the input
 * first. It then builds the header, SKU rows, group rows and one outbox record, and passes them
 * together to discountDao.saveDirect. Status changes and deletes go straight to the DAO.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.DiscountDao
import net.lantalin.pos.data.db.DiscountEntity
import net.lantalin.pos.data.db.DiscountGroupEntity
import net.lantalin.pos.data.db.DiscountRow
import net.lantalin.pos.data.db.DiscountSkuEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.data.db.StockOpnameEntity
import net.lantalin.pos.data.db.StockOpnameItemEntity
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val catalog: CatalogDao,
    private val discountDao: DiscountDao,
) {

    /** Payload JSON mutasi stok. Hanya note yang di-escape; user_id null ditulis sebagai null. */
        private fun movementPayload(m: StockMovementEntity, note: String): String {
        // A present userId is written quoted, and a null one as bare JSON null, e.g.
        // "user_id":null.
        val user = m.userId?.let { "\"$it\"" } ?: "null"
        return "{\"id\":\"${m.id}\",\"sku\":\"${m.sku}\",\"product_id\":\"${m.productId}\"," +
            "\"transaction_type\":\"${m.transactionType}\",\"current_stok\":${m.stockBefore}," +
            "\"in\":${m.qtyIn},\"out\":${m.qtyOut},\"price\":${m.price},\"user_id\":$user," +
            "\"note\":\"${jsonEscape(note)}\",\"created_at\":\"${m.createdAt}\"}"
    }

        /** Payload opname (header + item). */
        private fun opnamePayload(h: StockOpnameEntity, items: List<StockOpnameItemEntity>): String {
        // Each item becomes one object, and the item's sku is written under the key
        // sku_product_id.
        val itemJson = { it: StockOpnameItemEntity -> "{\"sku_product_id\":\"${it.sku}\",\"stock_bedge\":${it.stockBedge},\"stock_opname\":${it.stockOpname},\"note\":\"${it.note}\"}" }
        val itemsJson = items.joinToString(",", transform = itemJson)
        return "{\"id\":\"${h.id}\",\"user_id\":\"${h.userId}\",\"note\":\"${jsonEscape(h.note)}\"," +
            "\"pic\":\"${jsonEscape(h.pic)}\",\"status\":\"${h.status}\",\"created_at\":\"${h.createdAt}\"," +
            "\"items\":[${itemsJson}]}"
    }

        /**
         * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
         * not doubled again, and newlines become a space, e.g. a"b + newline + c gives a\"b c.
         */
        private fun jsonEscape(v: String) = v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ")
    // ====== Diskon langsung per SKU ======

        fun directDiscountsFlow(): Flow<List<DiscountRow>> = discountDao.directDiscountsFlow()

        suspend fun directDiscountDetail(id: String): DirectDiscountDetail? {
        // An unknown id returns null before any group or SKU lookup runs.
        val h = discountDao.byId(id) ?: return null
        val groups = discountDao.groupsOf(id)
        val items = discountDao.skusOf(id).map { sk ->
            val p = catalog.findBySku(sk.sku, "umum", Fmt.today())
            DiscountItemDraft(sk.sku, p?.fullName ?: sk.sku, p?.unit ?: "", p?.price ?: 0, sk.diskon)
        }
        return DirectDiscountDetail(h.id, h.name, h.start, h.end, h.status, groups, items)
    }

    /** Simpan diskon langsung per SKU. id null = buat baru. target=item, jenis=sku, pemberian=value. */
        suspend fun saveDirectDiscount(
        id: String?,
        name: String,
        start: String?,
        end: String?,
        teamIds: List<String>,
        items: List<DiscountItemDraft>,
    ): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        // Drafts with a blank sku or a diskon of zero or less are dropped before the emptiness
        // check, so two drafts where one has diskon 0 still pass.
        val clean = items.filter { it.sku.isNotBlank() && it.diskon > 0 }
        if (clean.isEmpty()) return Result.failure(IllegalArgumentException("Tambah minimal satu produk dengan potongan"))
        val now = Fmt.now()
        // With no id a new uuid is made. An existing id keeps its key and carries over the old
        // status, keterangan and createdAt, and the defaults 1, empty and now apply when the id is
        // not found.
        val key = id ?: Fmt.uuid()
        val old = id?.let { discountDao.byId(it) }
        val h = DiscountEntity(
            id = key, name = name.trim(), target = "item", jenis = "sku", pemberian = "value",
            start = start, end = end, status = old?.status ?: 1,
            keterangan = old?.keterangan ?: "", createdAt = old?.createdAt ?: now,
            updatedAt = now,
        )
        // Every save gives the SKU rows fresh uuids.
        val skus = clean.map { DiscountSkuEntity(Fmt.uuid(), key, it.sku, it.diskon) }
        // distinct keeps repeated team ids down to one group row each.
        val groups = teamIds.distinct().map { DiscountGroupEntity(key, it) }
        val out = OutboxEntity(Fmt.uuid(), "discount", key, discountPayload(h, skus, groups),
            createdAt = now)
        discountDao.saveDirect(h, skus, groups, out)
        return Result.success(Unit)
    }

        suspend fun setDiscountStatus(id: String, active: Boolean) {
        // active is stored as 1 or 0, stamped with the current time.
        discountDao.setStatus(id, if (active) 1 else 0, Fmt.now())
    }

        suspend fun deleteDiscount(id: String) {
        // Child rows (SKUs, items, values and groups) are cleared before the discount header
        // itself is deleted.
        discountDao.clearSkus(id); discountDao.clearItems(id); discountDao.clearValues(id)
        discountDao.clearGroups(id); discountDao.deleteDiscount(id)
    }

}

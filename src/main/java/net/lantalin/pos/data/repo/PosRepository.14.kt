/*
 * Reads and writes "tebus" promos, where buying trigger products unlocks another product at a set
 * redemption price. tebusDetail puts together the header, groups, trigger items and the first
 * redemption row and tier into a TebusDetail. Catalog lookups use the "umum" price group and
 * today's date. saveTebus checks its inputs and builds the header and child rows under one id. It
 * then gives them, with an outbox row, to discountDao.saveFull in a single call.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.DiscountDao
import net.lantalin.pos.data.db.DiscountEntity
import net.lantalin.pos.data.db.DiscountGroupEntity
import net.lantalin.pos.data.db.DiscountItemEntity
import net.lantalin.pos.data.db.DiscountSkuEntity
import net.lantalin.pos.data.db.DiscountValueEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val catalog: CatalogDao,
    private val discountDao: DiscountDao,
) {
    /** Detail 1 promo tebus. null bila promo tak ada. */
    suspend fun tebusDetail(id: String): TebusDetail? {
        // No other lookup runs when the header is missing.
        val h = discountDao.byId(id) ?: return null
        val groups = discountDao.groupsOf(id)
        // A trigger SKU missing from the catalog falls back to the SKU as its name, an empty unit
        // and a price of 0.
        val items = discountDao.itemSkusOf(id).map { sku ->
            val produk = catalog.findBySku(sku, "umum", Fmt.today())
            DiscountItemDraft(sku, produk?.fullName ?: sku, produk?.unit ?: "", produk?.price ?: 0L, 0L)
        }
        // Only the first redemption row and the first tier are read. tebusPrice comes from the
        // row's diskon field, which saveTebus fills with the redemption price.
        val tebusItem = discountDao.skusOf(id).firstOrNull()
        val tebusProduk = tebusItem?.let { catalog.findBySku(it.sku, "umum", Fmt.today()) }
        val tier = discountDao.tiersOf(id).firstOrNull()
        return TebusDetail(
            id = h.id,
            name = h.name,
            start = h.start,
            end = h.end,
            status = h.status,
            groups = groups,
            items = items,
            tebusSku = tebusItem?.sku ?: "",
            tebusName = tebusProduk?.fullName ?: tebusItem?.sku ?: "",
            tebusUnit = tebusProduk?.unit ?: "",
            tebusPrice = tebusItem?.diskon ?: 0L,
            maxQty = tier?.fromQty ?: 1.0,
        )
    }

    suspend fun saveTebus(
        id: String?,
        name: String,
        start: String,
        end: String,
        teamIds: List<String>,
        triggerSkus: List<String>,
        tebusSku: String,
        tebusPrice: Long,
        maxQty: Double,
    ): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        // Blank and repeated trigger SKUs are dropped before the empty check, so ["A", "", "A"]
        // becomes ["A"].
        val syarat = triggerSkus.filter { it.isNotBlank() }.distinct()
        if (syarat.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu produk syarat"))
        if (tebusSku.isBlank()) return Result.failure(IllegalArgumentException("Pilih produk tebusan"))
        if (tebusPrice <= 0) return Result.failure(IllegalArgumentException("Harga tebus harus lebih dari 0"))
        // A maxQty of zero or below is stored as 1.0.
        val qty = if (maxQty <= 0) 1.0 else maxQty

        val now = Fmt.now()
        val actualId = id ?: Fmt.uuid()
        // A new id gets status 1, an empty keterangan and createdAt now. An edit keeps these from
        // the stored row, or uses the same defaults if that row is not found.
        val existing = id?.let { discountDao.byId(it) }
        val h = DiscountEntity(
            id = actualId,
            name = name.trim(),
            type = "tebus",
            modeItem = "tebus",
            bankMode = "value",
            start = start,
            end = end,
            status = existing?.status ?: 1,
            keterangan = existing?.keterangan ?: "",
            createdAt = existing?.createdAt ?: now,
            updatedAt = now
        )

        // Child rows get fresh uuids on every save. The quantity in the value row is what
        // tebusDetail reads back as fromQty.
        val cSkus = listOf(DiscountSkuEntity(Fmt.uuid(), actualId, tebusSku, tebusPrice))
        val cItems = syarat.map { DiscountItemEntity(Fmt.uuid(), actualId, it) }
        val cVals = listOf(DiscountValueEntity(Fmt.uuid(), actualId, qty, null, 0L))
        val cGrps = teamIds.distinct().map { DiscountGroupEntity(actualId, it) }

        val outboxId = Fmt.uuid()
        // The payload is built from the same objects passed to saveFull, so the outbox entry
        // matches the stored rows.
        val payload = comboPayload(h, cSkus, cItems, cVals, cGrps)
        val outbox = OutboxEntity(id = outboxId, ent = "discount", entId = actualId, payloadJson = payload, createdAt = now)
        discountDao.saveFull(h, cSkus, cItems, cVals, cGrps, outbox)
        return Result.success(Unit)
    }

}

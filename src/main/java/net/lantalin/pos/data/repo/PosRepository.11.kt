/*
 * Reads and writes quantity-tiered discount promos, using DiscountDao for storage and CatalogDao
 * for product details. qtyDiscountsFlow streams the promo list, and qtyDiscountDetail turns one
 * stored promo into editor drafts. saveQtyDiscount validates the editor input, builds the header,
 * item, tier and group rows plus an outbox record, and passes them all to the DAO in one saveQty
 * call. Fmt supplies the current time, today's date and new ids.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.DiscountDao
import net.lantalin.pos.data.db.DiscountEntity
import net.lantalin.pos.data.db.DiscountGroupEntity
import net.lantalin.pos.data.db.DiscountItemEntity
import net.lantalin.pos.data.db.DiscountRow
import net.lantalin.pos.data.db.DiscountSkuEntity
import net.lantalin.pos.data.db.DiscountValueEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val catalog: CatalogDao,
    private val discountDao: DiscountDao,
) {

    /**
     * Builds the promo JSON from string templates: name, SKUs and team ids go through jsonEscape,
     * a missing end becomes a JSON null, and status is written unquoted as a number.
     */
    private fun discountPayload(h: DiscountEntity, skus: List<DiscountSkuEntity>, groups: List<DiscountGroupEntity>): String {
        val itemsJson = skus.joinToString(",") {
            "{\"sku\":\"${jsonEscape(it.sku)}\",\"diskon\":${it.diskon}}"
        }
        val groupsJson = groups.joinToString(",") { "\"${jsonEscape(it.teamId)}\"" }
        return """{"id":"${h.id}","name":"${jsonEscape(h.name)}","tab":"${h.tab}","skema":"${h.skema}","jenis_potongan":"${h.jenisPotongan}","status":${h.status},"start":"${h.start}","end":${if (h.end == null) "null" else "\"${h.end}\""},"groups":[$groupsJson],"items":[$itemsJson]}"""
    }

    // ── Diskon berjenjang per jumlah ────────────────────────────────────────────
    fun qtyDiscountsFlow(): Flow<List<DiscountRow>> = discountDao.qtyDiscountsFlow()

    suspend fun qtyDiscountDetail(id: String): QtyDiscountDetail? {
        // Returns null when no header exists, before any other query runs.
        val h = discountDao.byId(id) ?: return null
        val groups = discountDao.groupsOf(id)
        val items = discountDao.itemSkusOf(id).map { sku ->
            val p = catalog.findBySku(sku, "umum", Fmt.today())
            DiscountItemDraft(sku, p?.fullName ?: sku, p?.unit ?: "", p?.price ?: 0L, 0L)
        }
        val tiers = discountDao.tiersOf(id).map { QtyTierDraft(it.fromQty, it.untilQty, it.potongan) }
        return QtyDiscountDetail(h.id, h.name, h.start, h.end, h.status, h.jenisPotongan, h.skema, groups, items, tiers)
    }

    suspend fun saveQtyDiscount(
        id: String?,
        name: String,
        start: String,
        end: String?,
        jenisPotongan: String,
        teamIds: List<String>,
        skus: List<String>,
        tiers: List<QtyTierDraft>,
        bertingkat: Boolean = false,
        perItem: Boolean = false,
    ): Result<Unit> {
        // Checks run in this order and stop at the first failure, whose message reaches the caller
        // inside the Result.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        val skuList = skus.filter { it.isNotBlank() }.distinct()
        if (skuList.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu produk sasaran"))
        // Tiers whose start quantity or cut is zero or less are dropped silently; for example
        // (0,5,10), (3,null,0) and (5,10,15) keep only (5,10,15).
        val lapis = tiers.filter { it.fromQty > 0 && it.potongan > 0 }
        if (lapis.isEmpty()) return Result.failure(IllegalArgumentException("Tambah minimal satu tingkatan jumlah + potongan"))
        if (jenisPotongan == "persen" && lapis.any { it.potongan > 100 }) {
            return Result.failure(IllegalArgumentException("Potongan persen tidak boleh lebih dari 100"))
        }

        val nowIso = Fmt.now()
        val newId = id ?: Fmt.uuid()
        // When editing, status, keterangan and createdAt carry over from the stored header; a new
        // promo starts with status 1 and an empty keterangan.
        val existing = id?.let { discountDao.byId(it) }
        val header = DiscountEntity(
            id = newId,
            name = name.trim(),
            tab = "qty",
            skema = when {
                // bertingkat wins when both flags are set.
                bertingkat -> "belanja"
                perItem -> "qty_item"
                else -> "qty"
            },
            jenisPotongan = jenisPotongan,
            start = start,
            end = end,
            status = existing?.status ?: 1,
            keterangan = existing?.keterangan ?: "",
            createdAt = existing?.createdAt ?: nowIso,
            updatedAt = nowIso,
        )
        // Item and tier rows get new ids on every save; SKUs were already deduplicated above.
        val itemRows = skuList.map { DiscountItemEntity(Fmt.uuid(), newId, it) }
        val tierRows = lapis.map { DiscountValueEntity(Fmt.uuid(), newId, it.fromQty, it.untilQty, it.potongan) }
        val groupRows = teamIds.distinct().map { DiscountGroupEntity(promoId = newId, teamId = it) }
        val outbox = OutboxEntity(
            id = Fmt.uuid(),
            entityType = "discount",
            entityId = newId,
            payloadJson = qtyPayload(header, itemRows, tierRows, groupRows),
            createdAt = nowIso,
        )
        discountDao.saveQty(header, itemRows, tierRows, groupRows, outbox)
        return Result.success(Unit)
    }

}

/*
 * Saves and reads buy-X-get-Y promotions on top of the discount and catalog DAOs. saveBxgy
 * validates its input, builds a header, one reward SKU, one trigger item, one quantity tier and
 * one group row per distinct team, and hands them with an outbox record to saveFull in a single
 * call. activeBxgyPromos reads back the first trigger, tier and reward of each active bxgy header
 * for a team and joins the reward to the catalog; tebusFlow passes the DAO's flow through.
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
     * Buat/ubah promo BxGy — SATU transaksi (outbox 'discount').
     * Bentuk sederhana: [buyQty] qty [triggerSku] → [getQty] unit [rewardSku] gratis (1 tier).
     */
    suspend fun saveBxgy(
        id: String?, name: String, start: String, end: String,
        teamIds: List<String>,
        triggerSku: String, buyQty: Double,
        rewardSku: String,  getQty: Double,
    ): Result<Unit> {
        // Checks run in this order and return the first failure before the DAO is touched.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        if (triggerSku.isBlank()) return Result.failure(IllegalArgumentException("Pilih produk syarat (beli)"))
        if (rewardSku.isBlank())  return Result.failure(IllegalArgumentException("Pilih produk hadiah (gratis)"))
        if (buyQty <= 0) return Result.failure(IllegalArgumentException("Jumlah beli harus lebih dari 0"))
        if (getQty <= 0) return Result.failure(IllegalArgumentException("Jumlah gratis harus lebih dari 0"))
        val now = Fmt.now()
        val cId = id ?: Fmt.uuid()
        // On edit, status, keterangan and createdAt carry over from the stored row; a new promo,
        // or an id with no stored row, gets status 1, empty keterangan and createdAt = now.
        val existing = if (id != null) discountDao.byId(id) else null
        val header = DiscountEntity(
            cId, name.trim(),
            "bxgy", "bxgy", "value",
            start, end,
            existing?.status ?: 1,
            existing?.keterangan ?: "",
            existing?.createdAt ?: now, now,
        )
        // Child rows get fresh uuids on every save, so an edit produces new child ids under the
        // same cId.
        val skus = listOf(DiscountSkuEntity(Fmt.uuid(), cId, sku = rewardSku, rowIdx = 0))
        val items = listOf(DiscountItemEntity(Fmt.uuid(), cId, sbu = triggerSku))
        // getQty is truncated by toLong, e.g. 1.9 becomes 1.
        val tiers = listOf(DiscountValueEntity(Fmt.uuid(), cId, fromQty = buyQty, potongan = null, potonganQty = getQty.toLong()))
        // distinct drops repeated team ids, e.g. [a, a, b] gives two group rows.
        val groups = teamIds.distinct().map { DiscountGroupEntity(cId, it) }
        // The payload is built from exactly the rows passed to saveFull, with refId as the promo
        // id.
        val outbox = OutboxEntity(id = Fmt.uuid(), type = "discount", refId = cId,
            payload = comboPayload(header, skus, items, tiers, groups), createdAt = now)
        discountDao.saveFull(header, skus, items, tiers, groups, outbox)
        return Result.success(Unit)
    }

    /**
     * Promo BxGy aktif untuk tim pelanggan terpilih: join diskon(bxgy)+item(trigger)+nilai(tier)+reward.
     * Dikembalikan hanya yang reward-nya bisa di-resolve ke produk.
     */
    suspend fun activeBxgyPromos(teamId: String, today: String = Fmt.today()): List<ActiveBxgy> {
        val out = mutableListOf<ActiveBxgy>()
        // Each lookup below skips the header via continue when its piece is missing, so a promo
        // without a trigger item, tier, reward SKU or a catalog product for that team and day is
        // left out; only the first row of each list is used.
        for (h in discountDao.activeCombos("bxgy", today, teamId)) {
            val trig = discountDao.itemSkusOf(h.id).firstOrNull() ?: continue
            val tier = discountDao.tiersOf(h.id).firstOrNull() ?: continue
            val rewardSku = discountDao.skusOf(h.id).firstOrNull()?.sku ?: continue
            val prod = catalog.findBySku(rewardSku, teamId, today) ?: continue
            out += ActiveBxgy(
                comboId      = h.id, comboName    = h.name,
                triggerSku   = trig, minBeli      = tier.fromQty,
                rewardSku    = rewardSku,
                rewardName   = prod.fullName, rewardUnit = prod.unit, rewardIsi = prod.isi,
                gratisQty    = tier.potongan,
            )
        }
        // Result order follows the order returned by activeCombos.
        return out
    }

    /** Daftar promo tebus. */
    fun tebusFlow(): Flow<List<DiscountRow>> = discountDao.tebusFlow()
}

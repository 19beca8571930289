/*
 * Builds promo views for the POS by combining DiscountDao and CatalogDao reads. Quantity promos
 * are loaded with their target SKUs and tiers, and buy-X-get-Y promos are joined with catalog
 * product names and units. It also serialises a quantity promo into a hand-built JSON string. The
 * class keeps no state of its own beyond the two DAOs.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.DiscountDao
import net.lantalin.pos.data.db.DiscountEntity
import net.lantalin.pos.data.db.DiscountGroupEntity
import net.lantalin.pos.data.db.DiscountItemEntity
import net.lantalin.pos.data.db.DiscountRow
import net.lantalin.pos.data.db.DiscountValueEntity
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val catalog: CatalogDao,
    private val discountDao: DiscountDao,
) {

    // Promo kuantitas yang sedang berlaku dan cocok tim; hanya yang punya SKU target dan tingkat.
    suspend fun activeQtyPromos(teamId: String, today: String): List<ActiveQtyPromo> {
        // Each returned promo then costs two more DAO queries, one for its SKUs and one for its
        // tiers.
        val heads = discountDao.activeQtyDiscounts(today, teamId)
        return heads.map { promo ->
            val skus = discountDao.itemSkusOf(promo.id).toSet()
            val tiers = discountDao.tiersOf(promo.id).map { v ->
                QtyTier(from = v.fromQty, until = v.untilQty, potongan = v.potongan)
            }
            ActiveQtyPromo(promo.id, promo.name, promo.jenisPotongan, promo.skema, skus, tiers)
        }.filter { it.targetSkus.isNotEmpty() && it.tiers.isNotEmpty() }
    }

    /** Payload JSON promo kuantitas: header, grup tim, SKU item, dan tingkat nilai. */
    private fun qtyPayload(
        h: DiscountEntity, items: List<DiscountItemEntity>,
        values: List<DiscountValueEntity>, groups: List<DiscountGroupEntity>,
    ): String {
        // A null untilQty is written as a JSON null, meaning the tier has no upper bound.
        val valueJson = { v: DiscountValueEntity ->
            "{\"from\":${v.fromQty},\"until\":${v.untilQty ?: "null"},\"potongan\":${v.potongan}}"
        }
        return buildString {
            append("{\"id\":\"${h.id}\",\"name\":\"${jsonEscape(h.name)}\",\"tab\":\"${h.tab}\",")
            append("\"skema\":\"${h.skema}\",\"jenis_potongan\":\"${h.jenisPotongan}\",")
            // Status is written unquoted, and a null end is written as JSON null rather than a
            // quoted string.
            append("\"status\":${h.status},\"start\":\"${h.start}\",\"end\":${h.end?.let { "\"$it\"" } ?: "null"},")
            append("\"groups\":[${groups.joinToString(",") { "\"${jsonEscape(it.teamId)}\"" }}],")
            append("\"items\":[${items.joinToString(",") { "\"${jsonEscape(it.sku)}\"" }}],")
            append("\"values\":[${values.joinToString(",") { valueJson(it) }}]")
            append("}")
        }
    }

    // --- Promo Beli-X-Dapat-Y ---
    fun bxgyFlow(): Flow<List<DiscountRow>> = discountDao.bxgyFlow()

    suspend fun bxgyDetail(id: String): BxgyDetail? {
        // Returns null when no header row exists for the id.
        val h = discountDao.byId(id) ?: return null
        val teams = discountDao.groupsOf(id)
        // Only the first row of each list is used: the buy SKU comes from the item SKUs and the
        // free SKU from skusOf.
        val buySku = discountDao.itemSkusOf(id).firstOrNull().orEmpty()
        val tier = discountDao.tiersOf(id).firstOrNull()
        val freeSku = discountDao.skusOf(id).firstOrNull()?.sku.orEmpty()
        // A blank SKU skips the catalog lookup; otherwise prices are checked for the "umum" group
        // as of today.
        val buyP: ProductRow? = if (buySku.isBlank()) null else catalog.findBySku(buySku, "umum", Fmt.today())
        val freeP: ProductRow? = if (freeSku.isBlank()) null else catalog.findBySku(freeSku, "umum", Fmt.today())
        // Names fall back to the raw SKU and units to an empty string. For a tier with fromQty 3
        // and potongan 1, this gives buy 3, get 1 free; with no tier, both default to 1.0.
        return BxgyDetail(
            id = h.id, name = h.name, start = h.start, end = h.end, status = h.status,
            groups = teams,
            buySku = buySku, buyName = buyP?.fullName ?: buySku, buyUnit = buyP?.unit ?: "",
            buyQty = tier?.fromQty ?: 1.0, freeQty = tier?.potongan ?: 1.0,
            freeSku = freeSku, freeName = freeP?.fullName ?: freeSku, freeUnit = freeP?.unit ?: "",
        )
    }

}

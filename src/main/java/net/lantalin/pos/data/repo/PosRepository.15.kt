/*
 * Reads point-of-sale data through three DAOs and reshapes it for callers: tebus reward offers
 * built from discount combos and catalog rows, product edit bundles, per-SKU price maps, and a
 * JSON string for one combo. Each method stands alone, and no state is kept between calls beyond
 * the injected DAOs.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.DiscountDao
import net.lantalin.pos.data.db.DiscountEntity
import net.lantalin.pos.data.db.DiscountGroupEntity
import net.lantalin.pos.data.db.DiscountItemEntity
import net.lantalin.pos.data.db.DiscountSkuEntity
import net.lantalin.pos.data.db.DiscountValueEntity
import net.lantalin.pos.data.db.ProductDao

class PosRepository(
    private val catalog: CatalogDao,
    private val productDao: ProductDao,
    private val discountDao: DiscountDao,
) {

    // Active "tebus" combos of the team on the given day. A combo is skipped when it has no
    // item SKUs, no reward line or no catalog row for the reward SKU.
    suspend fun activeTebusOffers(teamId: String, today: String): List<ActiveTebus> {
        val out = mutableListOf<ActiveTebus>()
        // Only combos of the "tebus" kind that are active for this team on the given day are
        // visited.
        for (c in discountDao.activeCombos("tebus", today, teamId)) {
            // Converting to a set drops duplicate item SKUs, so an item listed twice counts once.
            val items = discountDao.itemSkusOf(c.id).toSet()
            if (items.isEmpty()) continue
            // Only the first SKU line is used as the reward; any further lines are ignored.
            val gift = discountDao.skusOf(c.id).firstOrNull() ?: continue   // reward line
            // The lookup uses the same team and day, so a reward SKU with no catalog row for that
            // day drops the whole combo.
            val giftRow = catalog.findBySku(gift.sku, teamId, today) ?: continue
            // Buys-to-trigger from the combo's first tier; 1 when missing or not positive.
            val qty = discountDao.tiersOf(c.id).firstOrNull()?.fromQty ?: 1.0
            // Example: a first tier with fromQty 3.0 gives qty 3.0, while fromQty 0.0 gives 1.0.
            out += ActiveTebus(
                c.id,
                c.name,
                items,
                gift.sku,
                // Name, unit and isi from the gift's own catalog row.
                giftRow.fullName,
                giftRow.unit,
                giftRow.isi,
                gift.diskon,
                if (qty > 0) qty else 1.0,
            )
        }
        // Results keep the order in which activeCombos returned the combos.
        return out
    }

    // Hand-rolled JSON payload of one combo with its SKUs, items, values and groups.
    private fun comboPayload(
        h: DiscountEntity,
        skus: List<DiscountSkuEntity>,
        items: List<DiscountItemEntity>,
        values: List<DiscountValueEntity>,
        groups: List<DiscountGroupEntity>,
    ): String {
        fun esc(s: String) = jsonEscape(s)
        // Each value row contributes only its from_qty.
        val valueJson: (DiscountValueEntity) -> CharSequence = { v -> """{"from_qty":${v.fromQty}}""" }
        val skusJ = skus.joinToString(",") { """{"sku":"${esc(it.sku)}","diskon":${it.diskon}}""" }
        val itemsJ = items.joinToString(",") { """"${esc(it.sku)}"""" }
        val valuesJ = values.joinToString(",") { v -> valueJson(v) }
        val groupsJ = groups.joinToString(",") { """"${esc(it.teamId)}"""" }
        // A missing end date becomes a bare JSON null; any other end date is quoted.
        val end = if (h.end == null) "null" else "\"${h.end}\""
        // Status is written unquoted, while the other header fields are quoted.
        return """{"id":"${h.id}","name":"${esc(h.name)}","tab":"${h.tab}","skema":"${h.skema}",""" +
            """"jenis_potongan":"${h.jenisPotongan}","status":${h.status},"start":"${h.start}",""" +
            """"end":$end,"groups":[$groupsJ],"items":[$itemsJ],"skus":[$skusJ],"values":[$valuesJ]}"""
    }

    suspend fun loadProduct(id: String): ProductEdit? {
        // Returns null when no product row exists, and then the unit and variant queries never
        // run.
        val p = productDao.productById(id) ?: return null
        return ProductEdit(p, productDao.unitsForProduct(id), productDao.variantsOf(id))
    }

    // Prices of a product's price groups: SKU -> (team id -> price).
    suspend fun priceGroupsOf(productId: String): Map<String, Map<String, Long>> =
        catalog.priceGroupsOfProduct(productId).groupBy { it.sku }.mapValues { (_, r) ->
            r.associate { it.teamId to it.price }
        }
}

/*
 * Checks the discount DAO on the shared test database. Two promos are saved through saveDirect and
 * saveQty, then read back through the per-tab list flows, the active-promo query filtered by day
 * and customer group, and the tier and SKU lookups. The last check relies on setStatus switching
 * the qty promo off, so the assertions have to run in this order.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Test

class DiscountDaoTest : DbTest() {
    private val discounts = db.discountDao()

    /**
     * Builds a discount header whose id is also passed as its second field, with a fixed start
     * date. A null end makes it open-ended, as the product discount below uses.
     */
    private fun header(id: String, tab: String, end: String?) =
        DiscountEntity(id, id, tab = tab, start = "2026-12-01", end = end, createdAt = NOW, updatedAt = NOW)

    @Test
    fun eachPromoListShowsItsOwnTabAndTheQtyPromoAppliesToItsGroupOnly() = runBlocking {
        // an open-ended product discount and a qty promo for the grosir group
        discounts.saveDirect(header("item1", "item", null), listOf(DiscountSkuEntity("s1", "item1", "K1", 300)),
            listOf(DiscountGroupEntity("item1", "umum"), DiscountGroupEntity("item1", "grosir")), outbox("o1"))
        discounts.saveQty(header("qty1", "qty", "2999-12-31"),
            listOf(DiscountItemEntity("i1", "qty1", "K1"), DiscountItemEntity("i2", "qty1", "T1")),
            listOf(DiscountValueEntity("v2", "qty1", 10.0, null, 1_000), DiscountValueEntity("v1", "qty1", 3.0, 9.0, 500)),
            listOf(DiscountGroupEntity("qty1", "grosir")), outbox("o2"))

        // single() fails if the qty promo also lands in the direct list. The counts 1 and 2 come
        // from the one SKU row and the two group rows saved with item1.
        val direct = discounts.directDiscountsFlow().first().single()
        assertEquals(listOf("item1", "1", "2"), listOf(direct.id, "${direct.itemCount}", "${direct.groupCount}"))
        assertEquals(listOf("qty1"), discounts.qtyDiscountsFlow().first().map { it.id })
        assertEquals(emptyList<DiscountRow>(), discounts.bxgyFlow().first())

        // qty1 was linked to grosir only, so the umum query returns nothing even though the promo
        // is in date.
        assertEquals(listOf("qty1"), discounts.activeQtyDiscounts(DAY, "grosir").map { it.id })
        assertEquals(emptyList<DiscountEntity>(), discounts.activeQtyDiscounts(DAY, "umum"))
        // The tiers were saved as 10.0 first and 3.0 second, so expecting 3.0 then 10.0 requires
        // tiersOf to sort by fromQty rather than keep insertion order.
        assertEquals(listOf(3.0, 10.0), discounts.tiersOf("qty1").map { it.fromQty })
        assertEquals(setOf("K1", "T1"), discounts.itemSkusOf("qty1").toSet())
        // Once qty1's status is set to 0, the active query drops it for grosir as well.
        discounts.setStatus("qty1", 0, NOW)
        assertEquals(emptyList<DiscountEntity>(), discounts.activeQtyDiscounts(DAY, "grosir"))
    }
}

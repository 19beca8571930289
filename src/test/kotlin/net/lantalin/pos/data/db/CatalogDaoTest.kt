/*
 * Checks how the catalog DAO prices, discounts, counts and searches the two seeded products. A
 * price depends on the price group and the day passed in, and a discount applies only when both
 * its SKU line and its group match. Stock in a larger unit is the base stock divided by isi.
 * Search is tried through the full-text index, through a plain text search, and through a
 * stock-only variant that leaves out untracked products.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Test

class CatalogDaoTest : DbTest() {
    private val catalog = db.catalogDao()

    @Test
    fun aSkuSellsAtItsGroupPriceWithTheGroupsActiveItemDiscount() = runBlocking {
        db.seedCatalog()
        // K1 gets a grosir price of 4500 and a 300 discount. The discount applies only to grosir
        // and runs from before DAY until DAY. saveDirect writes it together with its SKU line, its
        // group line and an outbox row.
        catalog.upsertPriceGroups(listOf(PriceGroupEntity("K1", "grosir", 4_500)))
        db.discountDao().saveDirect(
            DiscountEntity("d1", "Promo", start = "2026-12-01", end = DAY, createdAt = NOW, updatedAt = NOW),
            listOf(DiscountSkuEntity("x1", "d1", "K1", 300)), listOf(DiscountGroupEntity("d1", "grosir")), outbox("ob-d1"),
        )
        // For grosir on DAY, K1 costs the group price of 4500 with 300 off. For umum it falls back
        // to the unit's own 5000 with no discount. baseStock is the product's 100.
        val grosir = catalog.findBySku("K1", "grosir", DAY)!!
        assertEquals(listOf(4_500L, 300L), listOf(grosir.price, grosir.diskon))
        assertEquals(100.0, grosir.baseStock, 0.0)
        val umum = catalog.findBySku("K1", "umum", DAY)!!
        assertEquals(listOf(5_000L, 0L), listOf(umum.price, umum.diskon))
        // the promo has ended the next day
        assertEquals(0L, catalog.findBySku("K1", "grosir", "2026-12-17")!!.diskon)
        // each unit of the product at its own price, stock counted in that unit
        val units = catalog.unitsOf("P1", null, DAY)
        // K1-DUS has isi 12, so its stock is 100 / 12, about 8.33.
        assertEquals(listOf("K1" to 5_000L, "K1-DUS" to 55_000L), units.map { it.sku to it.price })
        assertEquals(100.0 / 12, units[1].qty, 1e-9)
    }

    @Test
    fun searchFindsUnitsByTheIndexedWordsAndSkipsUntrackedForStock() = runBlocking {
        db.seedCatalog()
        // Rebuilding the index gives one entry per stock row, 3 in all.
        catalog.rebuildFts()
        assertEquals(3, catalog.ftsCount())
        // The prefix dus* matches only K1-DUS, whose search text is KOPI DUS.
        assertEquals(listOf("K1-DUS"), catalog.searchFts("dus*", "dus", null, DAY).map { it.sku })
        // An empty query returns every unit, while TEH matches only T1.
        assertEquals(listOf("K1", "K1-DUS", "T1"), catalog.search("", "umum", DAY).map { it.sku })
        assertEquals(listOf("T1"), catalog.search("TEH", "umum", DAY).map { it.sku })
        // The stock-only search leaves out T1 because Teh has trackStock off, which also makes T1
        // the one SKU without stock tracking.
        assertEquals(listOf("K1", "K1-DUS"), catalog.searchStockOnly("", "umum", DAY).map { it.sku })
        assertEquals(listOf("T1"), catalog.noStockSkus())
        // a product found through one of its units is listed with all its units and prices
        val kopi = db.productDao().productListFlow("dus*", 50).first().single()
        assertEquals(listOf(2L, 5_000L, 55_000L), listOf(kopi.unitCount.toLong(), kopi.minPrice, kopi.maxPrice))
    }
}

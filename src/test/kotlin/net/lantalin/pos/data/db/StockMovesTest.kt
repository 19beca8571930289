/*
 * Checks that purchases, returns and manual adjustments change a product's stock in base units. It
 * also checks the records each one leaves: the last cost and supplier debt for a purchase, the
 * returned quantity for a return, and a movement row and low-stock listing for an adjustment.
 * Every test seeds the catalogue first, and the return test also records one sale through sellOne.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** Stock kept in products.baseQty through purchase, return and adjustment moves. */
class StockMovesTest : DbTest() {
    private val stock = db.stockDao()

    /**
     * The !! fails the test with a NullPointerException when currentQty finds no product.
     */
    private suspend fun qty(productId: String) = stock.currentQty(productId)!!

    @Test
    fun aPurchaseAddsBaseUnitsSetsTheCostAndLeavesSupplierDebt() = runBlocking {
        db.seedCatalog()
        val purchases = db.purchaseDao()
        purchases.commitPurchase(
            PurchaseEntity("b1", "PB-1", "s1", "Sumber", subTotal = 100_000, paidAmount = 40_000, status = "DEBT", createdAt = NOW),
            listOf(PurchaseItemEntity("i1", "b1", "K1-DUS", "Kopi Dus", "DUS", 12.0, 2.0, 50_000, 100_000),
                PurchaseItemEntity("i2", "b1", "T1", "Teh", "PCS", 1.0, 3.0, 2_000, 6_000)),
            listOf(move("K1-DUS", qtyIn = 24.0)), outbox("ob-b1"), NOW,
        )
        // Two DUS at 12 each give 24 base units, so P1 goes from 100 to 124. Only the K1-DUS move
        // was passed, so P2 stays at 5.
        assertEquals(124.0, qty("P1"), 0.0)
        assertEquals(5.0, qty("P2"), 0.0)
        // lastCost returns the per-DUS price 50,000 from the purchase line.
        assertEquals(50_000L, purchases.lastCost("K1-DUS"))
        // The 60,000 debt is the 100,000 subtotal less 40,000 paid.
        assertEquals(listOf(SupplierDebtRow("s1", "Sumber", 60_000)), purchases.suppliersWithDebtFlow().first())
        assertEquals(PurchaseSummaryRow(1, 100_000), purchases.purchaseSummaryFlow(DAY, "2026-12-17").first())
        // The purchase gets 100,000 and status PAID, while the cash movement records the 60,000
        // paid out now. After this the supplier no longer appears in the debt flow.
        purchases.commitDebtPayment("b1", 100_000, "PAID", CashMovementEntity("c1", "kas", "OUT", amount = 60_000, createdAt = NOW))
        assertEquals(emptyList<SupplierDebtRow>(), purchases.suppliersWithDebtFlow().first())
    }

    @Test
    fun aReturnPutsGoodsBackAndCountsWhatWasReturned() = runBlocking {
        db.seedCatalog()
        db.sellOne()
        db.returnDao().commitReturn(
            ReturnEntity("r1", "O1", solution = "uang", total = 5_000, createdAt = NOW),
            listOf(ReturnItemEntity("ri1", "r1", "O1", "K1", "Kopi", 1.0, "PCS", 1.0, 5_000, total = 5_000)),
            listOf(move("K1", qtyIn = 1.0)), outbox("ob-r1"), null, NOW,
        )
        // The sale left P1 at 86, and one returned PCS brings it to 87.
        assertEquals(87.0, qty("P1"), 0.0)
        assertEquals(1.0, db.returnDao().returnedQty("O1", "K1"), 0.0)
        assertEquals(listOf("ri1"), db.returnDao().itemsOf("r1").map { it.id })
    }

    @Test
    fun anAdjustmentSetsTheCountedStockAndLowStockListsTrackedProductsOnly() = runBlocking {
        db.seedCatalog()
        // The count sets P1 to 3 and logs a move of 97 out. setStock then sets P2 to zero with no
        // move passed.
        stock.commitAdjust("P1", 3.0, NOW, move("K1", qtyOut = 97.0).copy(productId = "P1"), outbox("ob-adj"))
        stock.setStock("P2", 0.0, NOW)
        assertEquals(3.0, qty("P1"), 0.0)
        // Only the adjustment wrote a movement row for P1.
        assertEquals(1, stock.movementsFlow("P1").first().size)
        assertEquals(StockProductRow("P1", "Kopi", "Minuman", "PCS", 3.0, 2_500), stock.productBySku("K1-DUS"))
        // P2 sits at zero yet is not listed, so only P1 appears, with its 2 units.
        assertEquals(listOf("P1" to 2), db.productDao().lowStockFlow().first().map { it.id to it.unitCount })
    }
}

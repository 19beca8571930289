/*
 * Checks the sales DAO's reports and stock effects after the one sale that sellOne records on the
 * seeded catalogue. The first test reads the summary, daily, top-product, payment and discount
 * flows over the from..to range. The second voids that sale with stock moves back in and asserts
 * that it disappears from the reports.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Test

class SalesDaoTest : DbTest() {
    private val sales = db.salesDao()
    private val from = DAY
    private val to = "2026-12-17"

    @Test
    fun aSaleWithPaymentsFillsTheDaySummaryTopProductsAndStock() = runBlocking {
        db.seedCatalog()
        db.sellOne()

        // Omzet 66,500 equals the two payments asserted below, 50,000 cash plus 16,500 non-cash.
        // Diskon 3,500 is the breakdown's voucher 500, promo 1,000 and item 2,000.
        assertEquals(DaySummaryRow(trx = 1, omzet = 66_500, diskon = 3_500, pajak = 0), sales.daySummaryBetweenFlow(from, to).first())
        assertEquals(DaySummaryRow(1, 66_500, 3_500, 0), sales.daySummaryForKasirFlow("Ani", from, to).first())
        assertEquals(listOf(DailySalesRow(DAY, 66_500, 1)), sales.dailySalesFlow(from, to).first())
        assertEquals(1, sales.countDoneOfDay(DAY))
        // units of one product are counted together in its base unit
        assertEquals(
            listOf(TopProductRow("Kopi", "PCS", 14.0, 65_000, 1), TopProductRow("Teh", "PCS", 1.0, 5_000, 1)),
            sales.topProductsFlow(from, to, 10).first(),
        )
        assertEquals(
            listOf(PaymentSummaryRow("CASH", 50_000, 1), PaymentSummaryRow("NON_TUNAI", 16_500, 1)),
            sales.paymentSummaryBetweenFlow(from, to).first(),
        )
        assertEquals(listOf("CASH", "NON_TUNAI"), sales.paymentsOf("O1").map { it.paymentType })
        assertEquals(DiscountBreakdownRow(voucher = 500, promo = 1_000, item = 2_000), sales.discountBreakdownFlow(from, to).first())
        // stock goes down in base units; the untracked product keeps its figure
        assertEquals(86.0, db.stockDao().currentQty("P1")!!, 0.0)
        assertEquals(5.0, db.stockDao().currentQty("P2")!!, 0.0)
        assertEquals(1, sales.pendingOutboxFlow().first())
    }

    @Test
    fun aVoidPutsStockBackAndLeavesTheReports() = runBlocking {
        db.seedCatalog()
        db.sellOne()
        // The two moves in, 2 units of K1 and 12 of K1-DUS, total the 14 base units the sale took,
        // so P1 returns to 100.
        sales.commitVoid("O1", listOf(move("K1", qtyIn = 2.0), move("K1-DUS", qtyIn = 12.0)), outbox("void-O1"))

        assertEquals(100.0, db.stockDao().currentQty("P1")!!, 0.0)
        assertEquals("VOID", sales.orderById("O1")!!.status)
        // The order row is kept with status VOID, but the summary no longer counts it as a
        // transaction.
        assertEquals(0, sales.daySummaryBetweenFlow(from, to).first().trx)
        assertEquals(emptyList<TopProductRow>(), sales.topProductsFlow(from, to, 10).first())
    }
}

/*
 * Checks Pricing's totals, tax modes, quick-pay suggestions, change and shortage against amounts
 * worked out by hand. line builds a single Kopi line with isi 1.0 and a per-unit item discount.
 */
package net.lantalin.pos.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PricingTest {

    private fun line(qty: Double, price: Long, diskon: Long = 0) =
        Pricing.Line("SKU", "Kopi", "PCS", 1.0, qty, price, diskon)

    @Test
    fun itemDiscountIsCountedOnceAndTotalsFloorAtZero() {
        // 2 × 10,000 is 20,000, and the 1,000 per-unit discount counts 2,000. Then 20,000 − 2,000
        // − 500 + 300 order cost gives 17,800.
        val t = Pricing.compute(listOf(line(2.0, 10_000, 1_000)), discountTotal = 500, orderCostTotal = 300)
        assertEquals(20_000, t.subTotal)
        assertEquals(2_000, t.diskonItem)
        assertEquals(17_800, t.grandTotal)
        // a per-unit discount above the price takes away the line's gross and no more
        val over = Pricing.compute(listOf(line(1.0, 5_000, 9_000)), voucherTotal = 1_000)
        // The 9,000 per-unit discount is capped at the line's gross of 5,000, and the 1,000
        // voucher would push the total below zero, so it stops at 0.
        assertEquals(5_000, over.diskonItem)
        assertEquals(0, over.grandTotal)
        // fractional quantities are rounded per line
        assertEquals(3_333, line(0.3333, 10_000).total)
    }

    @Test
    fun taxIsAddedOnlyWhenExclusiveAndExtractedWhenInclusive() {
        val lines = listOf(line(2.0, 10_000, 1_000))
        val excl = Pricing.compute(lines, taxPercent = 10.0, taxType = Pricing.TAX_EXCLUSIVE)
        // Exclusive tax is 10% of the 18,000 net, 1,800, and it is added on top to give 19,800.
        assertEquals(1_800, excl.tax)
        assertEquals(19_800, excl.grandTotal)
        val incl = Pricing.compute(lines, taxPercent = 10.0, taxType = Pricing.TAX_INCLUSIVE)
        // Inclusive tax is taken out of the 18,000: 18,000 × 10 / 110 ≈ 1,636.36, rounded to
        // 1,636, and the grand total stays 18,000.
        assertEquals(1_636, incl.tax)
        assertEquals(18_000, incl.grandTotal)
        // A null tax type ignores the 10% entirely.
        val none = Pricing.compute(lines, taxPercent = 10.0, taxType = null)
        assertEquals(0, none.tax)
        assertNull(none.taxType)
    }

    @Test
    fun quickPayRoundsUpToNextDenominationsWithoutRepeats() {
        // 23,750 rounds up to the next 1,000, 5,000 and 10,000, giving 24,000, 25,000 and 30,000.
        // For 50,000 the exact amount and any repeat are dropped, leaving only 100,000.
        assertEquals(listOf(24_000L, 25_000L, 30_000L), Pricing.quickPayOptions(23_750))
        assertEquals(listOf(5_000L, 10_000L, 50_000L), Pricing.quickPayOptions(4_200))
        assertEquals(listOf(100_000L), Pricing.quickPayOptions(50_000))
        assertEquals(emptyList<Long>(), Pricing.quickPayOptions(0))
    }

    @Test
    fun changeAndShortageNeverGoNegative() {
        // Change is paid minus total floored at 0, and shortage is the reverse, so exactly one of
        // them is positive when they differ.
        assertEquals(2_000, Pricing.change(20_000, 18_000))
        assertEquals(0, Pricing.change(10_000, 18_000))
        assertEquals(8_000, Pricing.shortage(10_000, 18_000))
        assertEquals(0, Pricing.shortage(20_000, 18_000))
    }
}

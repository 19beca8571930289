/*
 * Checks the Fmt helpers used for display: money with dot thousands, quantities with comma
 * decimals, readable timestamps, payment labels and document numbers. Each test calls the helpers
 * directly, with no database or context.
 */
package net.lantalin.pos.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class FmtTest {

    @Test
    fun rupiahUsesDotThousandsAndKeepsTheSignApart() {
        assertEquals("Rp 1.234.567", Fmt.rupiah(1_234_567))
        // ribuan puts the minus ahead of the grouped digits and leaves values under 1,000
        // unchanged.
        assertEquals("-15.000", Fmt.ribuan(-15_000))
        assertEquals("999", Fmt.ribuan(999))
    }

    @Test
    fun quantitiesRoundToHundredthsWithCommaDecimals() {
        assertEquals("3", Fmt.qty(3.0))
        assertEquals("2,5", Fmt.qty(2.5))
        // 0.125 prints as 0,13, so a half at the hundredths rounds up.
        assertEquals("0,13", Fmt.qty(0.125))
        // The unit is trimmed and joined after one space, and a null unit leaves the bare number.
        assertEquals("0,5 KG", Fmt.qtyUnit(0.5, " KG "))
        assertEquals("4", Fmt.qtyUnit(4.0, null))
    }

    @Test
    fun humanDatesParseTheStampFormatAndKeepUnknownText() {
        assertEquals("30 Mei 2026, 10:15", Fmt.human("2026-05-30 10:15:00"))
        // Text that does not parse in the stamp format is returned unchanged.
        assertEquals("kemarin", Fmt.human("kemarin"))
        // today must equal the date part, the first ten characters, of now.
        assertEquals(Fmt.today(), Fmt.now().substring(0, 10))
    }

    @Test
    fun payLabelsNameSystemMethodsAndPreferTheNote() {
        assertEquals("Tunai", Fmt.payLabel("CASH", "ignored"))
        assertEquals("QRIS", Fmt.payLabel("NON_TUNAI", "QRIS"))
        assertEquals("Non Tunai", Fmt.payLabel("NON_TUNAI", " "))
        assertEquals("Saldo", Fmt.payLabel("SALDO"))
        assertEquals("HUTANG", Fmt.payLabel("HUTANG"))
    }

    @Test
    fun documentNumbersShortenTheDateAndPadTheSequence() {
        // 2025-10-25 becomes 251025 and the sequence is padded to four digits. 10,000 already has
        // five digits and is kept whole, while purchase numbers pad to three.
        assertEquals("1001-251025-0007", Fmt.invoiceNo("1001", "2025-10-25", 7))
        assertEquals("1001-251025-10000", Fmt.invoiceNo("1001", "2025-10-25", 10_000))
        assertEquals("PB-251025-012", Fmt.purchaseNo("2025-10-25", 12))
    }
}

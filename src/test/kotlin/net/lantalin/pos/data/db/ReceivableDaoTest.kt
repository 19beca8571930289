/*
 * Checks that a customer's debt is read from their orders and lowered by receivable payments. The
 * outstanding amount, the unpaid order list and the debtor flow are asserted before and after two
 * payments that together clear order A.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ReceivableDaoTest : DbTest() {
    private val receivables = db.receivableDao()

    /**
     * Wraps commitPayment with an outbox entry named after the payment id, so each call needs its
     * own id.
     */
    private suspend fun pay(id: String, amount: Long) = receivables.commitPayment(
        ReceivablePaymentEntity(id, "c1", "Andi", amount, createdAt = NOW), outbox("ob-$id"))

    @Test
    fun aReceivablePaymentLowersTheDebtShown() = runBlocking {
        val sales = db.salesDao()
        sales.insertOrder(order("A", 50_000, paid = 20_000, customerId = "c1").copy(customerName = "Andi"))
        sales.insertOrder(order("B", 40_000, paid = 0, customerId = "c1", status = "VOID"))
        sales.insertOrder(order("W", 9_000, paid = 0, customerId = "umum"))
        // 30,000 is order A's 50,000 less the 20,000 paid. The void order B and walk-in order W
        // add nothing.
        assertEquals(30_000L, receivables.outstandingOf("c1"))
        assertEquals(listOf("A"), receivables.unpaidOrders("c1").map { it.id })

        pay("p1", 10_000)
        assertEquals(20_000L, receivables.outstandingOf("c1"))
        assertEquals(listOf(CustomerDebtRow("c1", "Andi", 20_000)), receivables.customersWithDebtFlow().first())

        pay("p2", 20_000)
        // 10,000 plus 20,000 equals the 30,000 owed, so nothing is left.
        assertEquals(0L, receivables.outstandingOf("c1"))
        // A customer with zero debt drops out of the debtor flow rather than showing a zero row.
        assertEquals(emptyList<CustomerDebtRow>(), receivables.customersWithDebtFlow().first())
        assertEquals(listOf(10_000L, 20_000L), receivables.paymentsByCustomer("c1").map { it.amount }.sorted())
    }
}

/*
 * Checks the session DAO. It finds the owner by the stored role string, and it builds the shift
 * recap and account figures from a recorded sale and cash movements. The recap queries filter by
 * kasir name and date range, so a kasir with no sales gets zero.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionDaoTest : DbTest() {
    private val session = db.sessionDao()

    /**
     * Builds a user whose first three fields are all the id, with the role set per call.
     */
    private fun user(id: String, role: String) = UserEntity(id, id, id, "hash", role, createdAt = NOW, updatedAt = NOW)

    @Test
    fun theOwnerIsFoundByTheStoredRole() = runBlocking {
        // Before any user is stored, owner returns null.
        assertNull(session.owner())
        session.putUser(user("kasir1", "kasir"))
        session.putUser(user("bos", "owner"))
        assertEquals("bos", session.owner()!!.id)
        assertEquals(1, session.ownerCount())
    }

    @Test
    fun shiftRecapSplitsCashFromNonCashPaymentsOfTheKasir() = runBlocking {
        db.seedCatalog()
        db.sellOne()
        val to = "2026-12-17"
        // Ani's 50,000 is the cash payment of the sale. The 16,500 non-cash payment is returned
        // separately and grouped by method, here pm1.
        assertEquals(50_000L, session.cashSalesForKasirFlow("Ani", DAY, to).first())
        assertEquals(50_000L, session.paymentTotalForKasir("Ani", DAY, to, "CASH"))
        assertEquals(listOf(NonCashTotalRow("pm1", 16_500)), session.nonCashByMethodForKasir("Ani", DAY, to))
        assertEquals(0L, session.cashSalesForKasirFlow("Budi", DAY, to).first())
        // balances: opening plus cash in, less cash out
        session.upsertAccount(AccountEntity("kas", "Kas", createdAt = NOW, updatedAt = NOW, openingBalance = 10_000))
        session.insertCashMovement(CashMovementEntity("c1", "kas", "IN", amount = 50_000, createdAt = NOW))
        session.insertCashMovement(CashMovementEntity("c2", "kas", "OUT", "Listrik", 20_000, createdAt = NOW))
        // 40,000 is the opening 10,000 plus 50,000 in less 20,000 out.
        assertEquals(40_000L, session.accountsWithBalanceFlow().first().single().balance)
        // Only the OUT movement carries a category, so Listrik with 20,000 is the single expense
        // row.
        assertEquals(listOf(ExpenseRow("Listrik", 20_000)), session.expensesByCategoryFlow(DAY, to).first())
    }
}

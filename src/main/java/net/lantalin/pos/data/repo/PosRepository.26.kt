/*
 * Forwards each call unchanged to one of four injected DAOs, holding no state and adding no logic,
 * so results and range semantics come entirely from the DAO query behind each method.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CustomerDao
import net.lantalin.pos.data.db.PurchaseDao
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.data.db.SessionDao

// ===== Repository =====
//
// Wraps the DAOs and exposes their results as reactive Flows, so the
// UI updates when the DB changes.
class PosRepository(
    private val customers: CustomerDao,
    private val sales: SalesDao,
    private val session: SessionDao,
    private val purchaseDao: PurchaseDao,
) {

    /**
     * Range bounds pass through as plain strings, from then to.
     */
    fun activeCustomersFlow(from: String, to: String) = sales.activeCustomersFlow(from, to)
    fun discountBreakdownFlow(from: String, to: String) = sales.discountBreakdownFlow(from, to)
    fun salesByGroupFlow(from: String, to: String) = sales.salesByGroupFlow(from, to)
    /**
     * Purchases come from the purchase DAO, not the sales DAO.
     */
    fun purchaseSummaryFlow(from: String, to: String) = purchaseDao.purchaseSummaryFlow(from, to)

    // ---- Sesi / shift kasir ----
    suspend fun currentShift() = session.openShift()
    /**
     * A null user id goes to the DAO as is.
     */
    suspend fun currentShiftOf(userId: String?) = session.openShiftOf(userId)

    // ---- Rekap admin (laporan harian) ----
    fun daySummaryBetweenFlow(from: String, to: String) = sales.daySummaryBetweenFlow(from, to)
    fun paymentSummaryBetweenFlow(from: String, to: String) = sales.paymentSummaryBetweenFlow(from, to)
    fun cashSalesBetweenFlow(from: String, to: String) = session.cashSalesBetweenFlow(from, to)
    /**
     * In and out share one DAO query, chosen only by this direction literal.
     */
    fun drawerInBetweenFlow(from: String, to: String) = session.drawerTotalBetweenFlow(from, to, "IN")
    fun drawerOutBetweenFlow(from: String, to: String) = session.drawerTotalBetweenFlow(from, to, "OUT")
    /**
     * Per-cashier variants take the cashier key before the same range bounds.
     */
    fun daySummaryForKasirFlow(kasir: String, from: String, to: String) = sales.daySummaryForKasirFlow(kasir, from, to)
    fun paymentSummaryForKasirFlow(kasir: String, from: String, to: String) = sales.paymentSummaryForKasirFlow(kasir, from, to)
    fun cashSalesForKasirFlow(kasir: String, from: String, to: String) = session.cashSalesForKasirFlow(kasir, from, to)

    /**
     * The nullable id is passed straight to the DAO lookup.
     */
    suspend fun customer(id: String?) = customers.byId(id)
}

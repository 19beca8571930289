/*
 * Closes a cashier shift and posts that shift's sales into finance accounts as incoming cash
 * movements, and passes read-only flows through from the session DAO. Closing loads the shift,
 * posts sales from its opening time up to now, then marks it closed with that same timestamp. Cash
 * is posted as one total; non-cash sales are posted as one movement per payment method.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.AccountEntity
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.domain.Fmt

class PosRepository(private val session: SessionDao) {

    /** Tutup shift + posting otomatis penjualan ke rekening
     *  (pembayaran tunai & non-tunai, dipisah per metode). Rekap kasir
     *  dari waktu pembukaan shift sampai sekarang. */
    suspend fun closeShiftById(shiftId: String, closingCash: Long?) {
        // A missing shift, or one not OPEN, returns without posting, so closing twice never posts
        // twice.
        val s = session.shiftById(shiftId) ?: return
        if (s.status != "OPEN") return
        val now = Fmt.now()
        // Posting runs before the close so it uses the same window end as the stored close time.
        postShiftSalesToAccounts(s.userName, s.openedAt, now)
        session.closeShiftById(shiftId, now, closingCash)
    }

    private suspend fun postShiftSalesToAccounts(kasir: String, from: String, to: String) {
        val now = Fmt.now()

        // Tunai → setoran ke akun KAS pilihan kasir, atau akun KAS pertama.
        val cash = session.paymentTotalForKasir(kasir, from, to, "CASH")
        if (cash > 0) {
            val depositId = cashDepositAccountId()
            // The chosen deposit account counts only if it exists and has type KAS; otherwise the
            // first KAS account is used, and with none the cash total is not posted.
            val kas = depositId?.let { session.accountById(it) }?.takeIf { it.type == "KAS" }
                ?: session.firstAccountOfType("KAS")
            kas?.let {
                session.insertCashMovement(
                    CashMovementEntity(Fmt.uuid(), it.id, "IN", "Penjualan Tunai", cash,
                        "Setoran tutup kasir $kasir", now))
            }
        }

        // Non tunai → per metode pembayaran, ke akun yang ditautkan.
        val methods = session.paymentMethodsOnce().associateBy { it.id }
        val bankFallback = session.firstAccountOfType("BANK")?.id // fallback kalau metode tak ditautkan
        // Rows with zero or negative amounts are skipped.
        session.nonCashByMethodForKasir(kasir, from, to).forEach { b ->
            if (b.amount <= 0) return@forEach
            val pm = b.bankId?.let { methods[it] }
            // A linked account counts only if it still exists; otherwise the first BANK account is
            // used, and with neither the amount is not posted.
            val targetId = pm?.accountId?.let { id -> if (session.accountById(id) != null) id else null }
                ?: bankFallback
            targetId?.let { id ->
                val label = pm?.name ?: "Non Tunai"
                session.insertCashMovement(
                    CashMovementEntity(Fmt.uuid(), id, "IN", "Penjualan $label", b.amount,
                        "Setoran tutup kasir $kasir", now))
            }
        }
    }

    // --- reads ---

    fun totalSinceFlow(from: String): Flow<Long> = session.totalSinceFlow(from)
    fun countSinceFlow(from: String): Flow<Int> = session.countSinceFlow(from)

    // --- Keuangan ---

    fun accountsFlow(): Flow<List<AccountEntity>> = session.accountsFlow()
    fun accountsWithBalanceFlow(): Flow<List<AccountBalanceRow>> =
        session.accountsWithBalanceFlow()

}

/*
 * Room data access for users, cashier shifts, the cash drawer, cash and bank accounts, payment
 * methods and vouchers, plus the payment and sales sums behind the drawer and shift recaps.
 * Queries that return Flow re-emit whenever their tables change, and suspend queries read or write
 * once. The report queries share one pattern: text timestamp bounds with an inclusive start and an
 * exclusive end, and COALESCE so an empty range sums to 0 rather than null. Per-cashier totals
 * take the kasir stored on each payment's order.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    // Users
    @Query("SELECT * FROM users ORDER BY role, name") fun usersFlow(): Flow<List<UserEntity>>
    @Query("SELECT * FROM users ORDER BY role, name") suspend fun usersOnce(): List<UserEntity>
    /**
     * Returns null when no user has this username, and LIMIT 1 picks a single row if several share
     * it.
     */
    @Query("SELECT * FROM users WHERE username = :username LIMIT 1") suspend fun byUsername(username: String): UserEntity?
    @Query("SELECT * FROM users WHERE id = :id LIMIT 1") suspend fun userById(id: String): UserEntity?
    @Query("SELECT COUNT(*) FROM users") suspend fun userCount(): Int
    /**
     * Role is compared with the literal text 'owner', so the stored role must match that exact
     * spelling and case.
     */
    @Query("SELECT COUNT(*) FROM users WHERE role = 'owner'") suspend fun ownerCount(): Int
    @Query("SELECT * FROM users WHERE role = 'owner' LIMIT 1") suspend fun owner(): UserEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putUser(user: UserEntity)
    @Query("DELETE FROM users WHERE id = :id") suspend fun deleteUser(id: String)

    // Shifts
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putShift(shift: ShiftEntity)
    /**
     * Emits null while no shift is open. If several shifts are open at once, as the per-cashier
     * queries allow, the query does not fix which one comes back.
     */
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' LIMIT 1") fun openShiftFlow(): Flow<ShiftEntity?>
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' LIMIT 1") suspend fun openShift(): ShiftEntity?
    @Query("SELECT * FROM shifts WHERE id = :id LIMIT 1") suspend fun shiftById(id: String): ShiftEntity?
    @Query("UPDATE shifts SET status = 'CLOSED', closed_at = :closedAt, closing_cash = :closingCash WHERE id = :id") suspend fun closeShiftById(id: String, closedAt: String, closingCash: Long?)
    /**
     * opened_at is compared as text, so newest-first order is chronological only when every
     * timestamp uses one sortable format, and the same holds for every from/to bound below.
     */
    @Query("SELECT * FROM shifts ORDER BY opened_at DESC LIMIT :limit") fun shiftsFlow(limit: Int): Flow<List<ShiftEntity>>

    // Shift terbuka per-kasir
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' AND user_id = :userId LIMIT 1") suspend fun openShiftOf(userId: String?): ShiftEntity?
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' AND user_id = :userId LIMIT 1") fun openShiftFlowOf(userId: String): Flow<ShiftEntity?>

    // Cash drawer
    @Insert suspend fun insertCashMovement(row: CashMovementEntity)
    @Query("SELECT * FROM cash_movements ORDER BY createdAt DESC LIMIT :limit") fun recentCashMovementsFlow(limit: Int): Flow<List<CashMovementEntity>>
    /**
     * type is matched exactly against the movement type, and COALESCE turns the no-rows NULL into
     * 0 so the Flow always emits a number.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM cash_movements WHERE type = :type AND createdAt >= :from") fun drawerTotalSinceFlow(from: String, type: String): Flow<Long>

    // Total cash movement per tipe dalam rentang [from, to).
    @Query("SELECT COALESCE(SUM(amount), 0) FROM cash_movements WHERE type = :type AND createdAt >= :from AND createdAt < :to") fun drawerTotalBetweenFlow(from: String, to: String, type: String): Flow<Long>
    // Rincian pengeluaran per-kategori dalam rentang [from, to).
    @Query("SELECT category, SUM(amount) AS amount FROM cash_movements WHERE type = 'OUT' AND createdAt >= :from AND createdAt < :to GROUP BY category ORDER BY amount DESC") fun expensesByCategoryFlow(from: String, to: String): Flow<List<ExpenseRow>>
    @Query("SELECT * FROM cash_movements ORDER BY createdAt DESC") fun allCashMovementsFlow(): Flow<List<CashMovementEntity>>

    // Accounts / kas/bank
    @Query("SELECT * FROM accounts WHERE isActive = 1 ORDER BY name") fun accountsFlow(): Flow<List<AccountEntity>>
    @Query("SELECT * FROM accounts WHERE id = :id LIMIT 1") suspend fun accountById(id: String): AccountEntity?
    @Query("SELECT * FROM accounts WHERE type = :type AND isActive = 1 ORDER BY name LIMIT 1") suspend fun firstAccountOfType(type: String): AccountEntity?
    @Query("SELECT COALESCE(SUM(p.amount), 0) FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType = :type AND o.createdAt >= :from") suspend fun paymentTotalSince(from: String, type: String): Long
    /**
     * LEFT JOIN keeps active accounts that have no cash movements, at their opening balance. The
     * balance adds IN movements and subtracts OUT ones: opening 100000, IN 50000 and OUT 20000
     * give 130000.
     */
    @Query("""SELECT a.id, a.name, a.type, a.openingBalance, a.isActive, a.openingBalance + COALESCE(SUM(CASE WHEN m.type='IN' THEN m.amount WHEN m.type='OUT' THEN -m.amount ELSE 0 END),0) AS balance FROM accounts a LEFT JOIN cash_movements m ON m.accountId = a.id WHERE a.isActive=1 GROUP BY a.id ORDER BY a.name""") fun accountsWithBalanceFlow(): Flow<List<AccountBalanceRow>>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAccount(row: AccountEntity)
    @Query("DELETE FROM accounts WHERE id = :id") suspend fun deleteAccount(id: String)
    @Query("SELECT COUNT(*) FROM accounts") suspend fun accountCount(): Int

    // Payment methods
    @Query("SELECT * FROM payment_methods WHERE active = 1 ORDER BY sortOrder, name") fun paymentMethodsFlow(): Flow<List<PaymentMethodEntity>>
    @Query("SELECT * FROM payment_methods WHERE active = 1 ORDER BY sortOrder, name") suspend fun paymentMethodsOnce(): List<PaymentMethodEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertPaymentMethod(row: PaymentMethodEntity)
    @Query("DELETE FROM payment_methods WHERE id = :id") suspend fun deletePaymentMethod(id: String)
    @Query("SELECT COUNT(*) FROM payment_methods") suspend fun paymentMethodCount(): Int

    // Vouchers
    @Query("SELECT * FROM vouchers ORDER BY code") fun vouchersFlow(): Flow<List<VoucherEntity>>
    @Query("SELECT * FROM vouchers WHERE id = :id LIMIT 1") suspend fun voucherById(id: String): VoucherEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertVoucher(row: VoucherEntity)
    @Query("DELETE FROM vouchers WHERE id = :id") suspend fun deleteVoucher(id: String)
    /**
     * The increment runs inside the UPDATE, so two calls both count without a read-modify-write;
     * an unknown id changes nothing.
     */
    @Query("UPDATE vouchers SET used = used + 1, updatedAt = :now WHERE id = :id") suspend fun incrementVoucherUsed(id: String, now: String)

    // Rekap tunai (laci kas) — jumlahkan pembayaran tunai (CASH) di order_payments
    @Query("SELECT COALESCE(SUM(p.amount),0) FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType='CASH' AND o.createdAt >= :from") fun cashSalesSinceFlow(from: String): Flow<Long>
    @Query("SELECT COALESCE(SUM(p.amount),0) FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType='CASH' AND o.createdAt >= :from AND o.createdAt < :to") fun cashSalesBetweenFlow(from: String, to: String): Flow<Long>
    /**
     * Each payment counts for the kasir stored on its order; an order without one is attributed to
     * the name 'Kasir'.
     */
    @Query("SELECT COALESCE(SUM(p.amount),0) FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType='CASH' AND o.createdAt >= :from AND o.createdAt < :to AND COALESCE(o.kasir,'Kasir') = :kasir") fun cashSalesForKasirFlow(kasir: String, from: String, to: String): Flow<Long>
    // Rekap penjualan non-tunai per metode bayar (bankId); poin dan saldo bukan uang masuk.
    @Query("SELECT p.bankId AS bankId, COALESCE(SUM(p.amount),0) AS amount FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType NOT IN ('CASH','POIN','SALDO') AND o.createdAt >= :from GROUP BY p.bankId") suspend fun nonCashByMethodSince(from: String): List<NonCashTotalRow>
    @Query("SELECT p.bankId AS bankId, COALESCE(SUM(p.amount),0) AS amount FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType NOT IN ('CASH','POIN','SALDO') AND o.createdAt >= :from AND o.createdAt < :to AND COALESCE(o.kasir,'Kasir') = :kasir GROUP BY p.bankId") suspend fun nonCashByMethodForKasir(kasir: String, from: String, to: String): List<NonCashTotalRow>
    @Query("SELECT COALESCE(SUM(p.amount),0) FROM order_payments p JOIN orders o ON o.id = p.orderId WHERE o.status = 'DONE' AND p.paymentType=:type AND o.createdAt >= :from AND o.createdAt < :to AND COALESCE(o.kasir,'Kasir') = :kasir") suspend fun paymentTotalForKasir(kasir: String, from: String, to: String, type: String): Long
    /**
     * Counts DONE orders from the start bound onward, and totalSinceFlow sums grandTotal over the
     * same filter, giving 0 when none match.
     */
    @Query("SELECT COUNT(*) FROM orders WHERE status = 'DONE' AND createdAt >= :from") fun countSinceFlow(from: String): Flow<Int>
    @Query("SELECT COALESCE(SUM(grandTotal),0) FROM orders WHERE status = 'DONE' AND createdAt >= :from") fun totalSinceFlow(from: String): Flow<Long>
}

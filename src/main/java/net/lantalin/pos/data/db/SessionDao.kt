/*
 * Room data access for users, cashier shifts, the cash drawer, cash and bank accounts, payment
 * methods and vouchers, plus the payment and sales sums behind the drawer and shift recaps.
 * Queries that return Flow re-emit whenever their tables change, and suspend queries read or write
 * once. The report queries share one pattern: text timestamp bounds with an inclusive start and an
 * exclusive end, and COALESCE so an empty range sums to 0 rather than null. Per-cashier totals
 * trace each payment through its sale to that sale's shift to find who took it.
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
     * Role is compared with the literal text 'OWNER', so the stored role must match that exact
     * spelling and case.
     */
    @Query("SELECT COUNT(*) FROM users WHERE role = 'OWNER'") suspend fun ownerCount(): Int
    @Query("SELECT * FROM users WHERE role = 'OWNER' LIMIT 1") suspend fun owner(): UserEntity?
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
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' AND user_id = :userId LIMIT 1") suspend fun openShiftOf(userId: String): ShiftEntity?
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' AND user_id = :userId LIMIT 1") fun openShiftFlowOf(userId: String): Flow<ShiftEntity?>

    // Cash drawer
    @Insert suspend fun insertCashMovement(row: CashMovementEntity)
    @Query("SELECT * FROM cash_movements ORDER BY at DESC LIMIT :limit") fun recentCashMovementsFlow(limit: Int): Flow<List<CashMovementEntity>>
    /**
     * type is matched exactly against the movement type, and COALESCE turns the no-rows NULL into
     * 0 so the Flow always emits a number.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM cash_movements WHERE type = :type AND at >= :from") fun drawerTotalSinceFlow(from: String, type: String): Flow<Long>

    // Total cash movement per tipe dalam rentang [from, to).
    @Query("SELECT COALESCE(SUM(amount), 0) FROM cash_movements WHERE type = :type AND at >= :from AND at < :to") fun drawerTotalBetweenFlow(from: String, to: String, type: String): Flow<Long>
    // Rincian pengeluaran per-kategori dalam rentang [from, to).
    @Query("SELECT category, SUM(amount) AS total FROM cash_movements WHERE type = 'OUT' AND at >= :from AND at < :to GROUP BY category ORDER BY total DESC") fun expensesByCategoryFlow(from: String, to: String): Flow<List<ExpenseRow>>
    @Query("SELECT * FROM cash_movements ORDER BY at DESC") fun allCashMovementsFlow(): Flow<List<CashMovementEntity>>

    // Accounts / kas/bank
    @Query("SELECT * FROM accounts WHERE active = 1 ORDER BY name") fun accountsFlow(): Flow<List<AccountEntity>>
    @Query("SELECT * FROM accounts WHERE id = :id LIMIT 1") suspend fun accountById(id: String): AccountEntity?
    @Query("SELECT * FROM accounts WHERE type = :type AND active = 1 ORDER BY name LIMIT 1") suspend fun firstAccountOfType(type: String): AccountEntity?
    @Query("SELECT COALESCE(SUM(base_amount), 0) FROM payments WHERE method = :type AND paid_at >= :from") suspend fun paymentTotalSince(from: String, type: String): Long
    /**
     * LEFT JOIN keeps active accounts that have no payments and gives them 0 in every column. Each
     * payment lands in one bucket by method: exactly 'tunai', exactly 'transfer', or anything
     * starting with 'kartu'. For example, payments of tunai 50000, kartu debit 20000 and kartu
     * kredit 10000 give tunai 50000, transfer 0 and kartu 30000.
     */
    @Query("""SELECT a.*, COALESCE(SUM(CASE WHEN p.method='tunai' THEN p.base_amount ELSE 0 END),0) AS tunai, COALESCE(SUM(CASE WHEN p.method='transfer' THEN p.base_amount ELSE 0 END),0) AS transfer, COALESCE(SUM(CASE WHEN p.method LIKE 'kartu%' THEN p.base_amount ELSE 0 END),0) AS kartu FROM accounts a LEFT JOIN payments p ON p.account_id = a.id WHERE a.active=1 GROUP BY a.id ORDER BY a.name""") fun accountsWithBalanceFlow(): Flow<List<AccountBalanceRow>>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAccount(row: AccountEntity)
    @Query("DELETE FROM accounts WHERE id = :id") suspend fun deleteAccount(id: String)
    @Query("SELECT COUNT(*) FROM accounts") suspend fun accountCount(): Int

    // Payment methods
    @Query("SELECT * FROM payment_methods WHERE active = 1 ORDER BY sort_order, name") fun paymentMethodsFlow(): Flow<List<PaymentMethodEntity>>
    @Query("SELECT * FROM payment_methods WHERE active = 1 ORDER BY sort_order, name") suspend fun paymentMethodsOnce(): List<PaymentMethodEntity>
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
    @Query("UPDATE vouchers SET used_count = used_count + 1, updated_at = :now WHERE id = :id") suspend fun incrementVoucherUsed(id: String, now: String)

    // Rekap tunai (laci kas) — jumlahkan payments tunai di tabel payments
    @Query("SELECT COALESCE(SUM(base_amount),0) FROM payments WHERE method='tunai' AND paid_at >= :from") fun cashSalesSinceFlow(from: String): Flow<Long>
    @Query("SELECT COALESCE(SUM(base_amount),0) FROM payments WHERE method='tunai' AND paid_at >= :from AND paid_at < :to") fun cashSalesBetweenFlow(from: String, to: String): Flow<Long>
    /**
     * Links payment to sale to shift with LEFT JOINs, so a payment with no sale or shift still
     * counts and is attributed to the name 'Kasir'. Cashiers are matched by the shift's stored
     * user_name, not by user id.
     */
    @Query("SELECT COALESCE(SUM(p.base_amount),0) FROM payments p LEFT JOIN sales s ON s.id = p.sale_id LEFT JOIN shifts sh ON sh.id = s.shift_id WHERE p.method='tunai' AND p.paid_at >= :from AND p.paid_at < :to AND COALESCE(sh.user_name,'Kasir') = :kasir") fun cashSalesForKasirFlow(kasir: String, from: String, to: String): Flow<Long>
    // Rekap penjualan non-tunai per metode (transfer/kartu).
    @Query("SELECT method, COALESCE(SUM(base_amount),0) AS total_amount FROM payments WHERE method <> 'tunai' AND paid_at >= :from GROUP BY method") suspend fun nonCashByMethodSince(from: String): List<NonCashTotalRow>
    @Query("SELECT p.method AS method, COALESCE(SUM(p.base_amount),0) AS total_amount FROM payments p LEFT JOIN sales s ON s.id = p.sale_id LEFT JOIN shifts sh ON sh.id = s.shift_id WHERE p.method <> 'tunai' AND p.paid_at >= :from AND p.paid_at < :to AND COALESCE(sh.user_name,'Kasir') = :kasir GROUP BY p.method") suspend fun nonCashByMethodForKasir(kasir: String, from: String, to: String): List<NonCashTotalRow>
    @Query("SELECT COALESCE(SUM(p.base_amount),0) FROM payments p LEFT JOIN sales s ON s.id = p.sale_id LEFT JOIN shifts sh ON sh.id = s.shift_id WHERE p.method=:type AND p.paid_at >= :from AND p.paid_at < :to AND COALESCE(sh.user_name,'Kasir') = :kasir") suspend fun paymentTotalForKasir(kasir: String, from: String, to: String, type: String): Long
    /**
     * Counts sales from the start bound onward, and totalSinceFlow sums grand_total over the same
     * filter, giving 0 when none match.
     */
    @Query("SELECT COUNT(*) FROM sales WHERE date >= :from") fun countSinceFlow(from: String): Flow<Int>
    @Query("SELECT COALESCE(SUM(grand_total),0) FROM sales WHERE date >= :from") fun totalSinceFlow(from: String): Flow<Long>
}

/*
 * Validates and writes master data (accounts, payment methods, vouchers) and cash movements
 * through two DAOs, and passes their query flows through unchanged. Every save returns a Result:
 * invalid input gives a failure and writes nothing, otherwise one row is upserted or inserted. New
 * rows get a fresh uuid and share one Fmt.now() value for createdAt and updatedAt. Cash movements
 * written here use the same "IN"/"OUT" type values that the drawer totals filter on.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.AccountEntity
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.data.db.VoucherUsageRow
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val sales: SalesDao,
    private val session: SessionDao
) {

    // ---- Master file: accounts, payments, vouchers ----
    // An existing row is read first so that its createdAt survives the upsert.

    suspend fun saveAccount(id: String?, name: String, type: String, openingBalance: Long): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama akun wajib diisi"))
        val now = Fmt.now()
        // A null id skips the lookup, so a new uuid is used and createdAt is now; an id that
        // matches no row also gets createdAt now, keeping the given id.
        val existing = id?.let { session.accountById(it) }
        session.upsertAccount(
            AccountEntity(
                id = id ?: Fmt.uuid(), name = name.trim(), type = type,
                openingBalance = openingBalance, active = true,
                createdAt = existing?.createdAt ?: now, updatedAt = now
            )
        )
        return Result.success(Unit)
    }

    suspend fun deleteAccount(id: String) {
        session.deleteAccount(id)
    }

    fun paymentMethodsFlow(): Flow<List<PaymentMethodEntity>> = session.paymentMethodsFlow()
    suspend fun paymentMethods(): List<PaymentMethodEntity> = session.paymentMethodsOnce()

    suspend fun savePaymentMethod(id: String?, name: String, accountId: String? = null): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama metode wajib diisi"))
        val now = Fmt.now()
        // There is no by-id lookup for payment methods here, so the full list is loaded and
        // scanned to find the existing row.
        val existing = id?.let { existingId ->
            session.paymentMethodsOnce().firstOrNull { it.id == existingId }
        }
        session.upsertPaymentMethod(
            PaymentMethodEntity(
                id = id ?: Fmt.uuid(), name = name.trim(), active = true,
                accountId = accountId, createdAt = existing?.createdAt ?: now, updatedAt = now
            )
        )
        return Result.success(Unit)
    }

    suspend fun deletePaymentMethod(id: String) {
        session.deletePaymentMethod(id)
    }

    fun vouchersFlow(): Flow<List<VoucherEntity>> = session.vouchersFlow()

    suspend fun saveVoucher(id: String?, code: String, amount: Long, quota: Int = 0): Result<Unit> {
        if (code.isBlank()) return Result.failure(IllegalArgumentException("Kode voucher wajib diisi"))
        // Zero and negative amounts are rejected before any read or write.
        if (amount <= 0L) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        val now = Fmt.now()
        val existing = id?.let { session.voucherById(it) }
        session.upsertVoucher(
            VoucherEntity(
                id = id ?: Fmt.uuid(), code = code.trim().uppercase(), amount = amount,
                quota = quota.coerceAtLeast(0), used = existing?.used ?: 0, active = true,
                createdAt = existing?.createdAt ?: now, updatedAt = now
            )
        )
        return Result.success(Unit)
    }

    suspend fun deleteVoucher(id: String) {
        session.deleteVoucher(id)
    }

    fun voucherUsageFlow(from: String, to: String): Flow<List<VoucherUsageRow>> =
        sales.voucherUsageFlow(from, to)

    // ---- Session: cash reconciliation & other income ----

    /** Total cash sales since [from]. */
    fun cashSalesSinceFlow(from: String): Flow<Long> = session.cashSalesSinceFlow(from)

    /**
     * The literal type strings must match what addCashMovement stores; any other stored type would
     * be counted in neither total.
     */
    fun drawerInSinceFlow(from: String): Flow<Long> = session.drawerTotalSinceFlow(from, "IN")
    fun drawerOutSinceFlow(from: String): Flow<Long> = session.drawerTotalSinceFlow(from, "OUT")
    fun allCashMovementsFlow(): Flow<List<CashMovementEntity>> = session.allCashMovementsFlow()
    fun recentCashMovementsFlow(limit: Int = 100): Flow<List<CashMovementEntity>> =
        session.recentCashMovementsFlow(limit)

    /** Records a cash movement on an account: `IN` is stored as income,
     *  any other type is stored as `OUT`. */
    suspend fun addCashMovement(
        accountId: String,
        type: String, category: String, amount: Long, note: String
    ): Result<Unit> {
        // The account is checked first, so a blank account with a zero amount reports the account
        // error.
        if (accountId.isBlank()) return Result.failure(IllegalArgumentException("Pilih akun dulu"))
        if (amount <= 0L) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        // Each call inserts a new row with its own uuid, so repeated calls record duplicate
        // movements rather than replacing one.
        session.insertCashMovement(
            CashMovementEntity(
                id = Fmt.uuid(),
                accountId = accountId,
                type = if (type == "IN") "IN" else "OUT",
                category = category.trim(), amount = amount,
                note = note.trim(), createdAt = Fmt.now()
            )
        )
        return Result.success(Unit)
    }
}

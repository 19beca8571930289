/*
 * Manages cashier user accounts and cashier shifts on top of SessionDao, which is its only state.
 * User methods validate input and report the outcome as a Result, so the caller can show the
 * exception message. Shift methods either pass DAO flows through or enforce one open shift per
 * user. Closing a shift looks up the user's open shift first, then closes it by id.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.domain.Fmt

class PosRepository(private val session: SessionDao) {

    suspend fun addUser(name: String, username: String, pin: String, role: String, code: String): Result<Unit> {
        // Only blank fields and PIN length are checked here; the name and username are trimmed
        // later.
        if (name.isBlank() || username.isBlank() || pin.length < 4) {
            return Result.failure(IllegalArgumentException("Lengkapi data, PIN minimal 4 angka"))
        }
        // The lookup uses the trimmed username, the same value that gets stored, so names that
        // differ only by spaces count as duplicates.
        if (session.byUsername(username.trim()) != null) {
            return Result.failure(IllegalStateException("Username sudah dipakai"))
        }
        val now = Fmt.now()
        session.putUser(
            UserEntity(
                id = Fmt.uuid(),
                name = name.trim(),
                username = username.trim(),
                pinHash = hashPin(pin),
                role = role,
                code = cleanCode(code),
                createdAt = now,
                updatedAt = now,
            ),
        )
        return Result.success(Unit)
    }

    suspend fun updateUser(user: UserEntity, name: String, role: String, newPin: String?, code: String = user.code): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama wajib diisi"))
        // Demoting an owner is refused when the owner count is at most 1. The count is assumed to
        // include this user, so a count of 1 means they are the only owner.
        if (user.role == "owner" && role != "owner" && session.ownerCount() <= 1) {
            return Result.failure(IllegalStateException("Minimal harus ada satu owner"))
        }
        val c = cleanCode(code)
        // A null or blank newPin keeps the existing hash, so the PIN stays unchanged.
        val newHash = if (!newPin.isNullOrBlank()) hashPin(newPin) else user.pinHash
        session.putUser(
            user.copy(name = name.trim(), pinHash = newHash, role = role, code = c, updatedAt = Fmt.now()),
        )
        return Result.success(Unit)
    }

    /**
     * Example: " ab-12cd9 " becomes "AB-12CD9", then "AB12CD9" after filtering, then "AB12C" after
     * take(5). Input with no letters or digits gives an empty code.
     */
    private fun cleanCode(code: String): String =
        code.trim().uppercase().filter { it.isLetterOrDigit() }.take(5)

    suspend fun deleteUser(user: UserEntity): Result<Unit> {
        // This is the same last-owner rule used when changing a role.
        if (user.role == "owner" && session.ownerCount() <= 1) {
            return Result.failure(IllegalStateException("Owner terakhir tidak bisa dihapus"))
        }
        session.deleteUser(user.id)
        return Result.success(Unit)
    }

    // ---------------- Sesi / shift kasir ----------------

    /** Semua shift yang masih terbuka. */
    fun openShiftFlow(): Flow<ShiftEntity?> = session.openShiftFlow()

    /** Shift terbuka milik satu kasir. */
    fun openShiftFlowOf(userId: String): Flow<ShiftEntity?> = session.openShiftFlowOf(userId)

    /**
     * The limit is passed straight to the DAO, with a default of 50.
     */
    fun shiftsFlow(limit: Int = 50): Flow<List<ShiftEntity>> = session.shiftsFlow(limit)

    suspend fun openShift(user: UserEntity, openingCash: Long = 0) {
        // If the user already has an open shift, the call does nothing and the new openingCash is
        // ignored.
        if (session.openShiftOf(user.id) != null) return // sudah punya shift terbuka
        session.putShift(
            ShiftEntity(
                id = Fmt.uuid(),
                userId = user.id,
                cashierName = user.name,
                openedAt = Fmt.now(),
                openingCash = openingCash,
            ),
        )
    }

    /** Tutup shift terbuka milik kasir; mengembalikan id shift, atau null bila tidak ada. */
    suspend fun closeShiftForUser(userId: String, closingCash: Long? = null): String? {
        // When there is no open shift, this returns null and closes nothing.
        val shift = session.openShiftOf(userId) ?: return null
        closeShiftById(shift.id, closingCash)
        return shift.id
    }

    /** Ambil satu shift dari DB. */
    suspend fun shiftById(id: String): ShiftEntity? = session.shiftById(id)

}

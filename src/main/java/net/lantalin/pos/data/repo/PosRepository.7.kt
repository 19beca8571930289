/*
 * Records cash movements and cash settings through SessionDao. A transfer between accounts is
 * written as an OUT movement on the source account and an IN movement on the target. Cash category
 * lists are kept per direction as newline-joined settings, falling back to the constructor
 * defaults when nothing is stored.
 */
package net.lantalin.pos.data.repo

import java.security.MessageDigest
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.domain.Fmt

class PosRepository(private val session: SessionDao, private val defaultCashCatOut: List<String>, private val defaultCashCatIn: List<String>) {
    // Transfer saldo antar-akun (misal Kas → BCA). Dicatat sebagai dua gerakan
    // berlawanan.
    suspend fun transferBetweenAccounts(fromId: String, toId: String, amount: Long, note: String): Result<Unit> {
        // Checks run in order (blank ids, same account, non-positive amount), and each failure
        // returns before anything is written.
        if (fromId.isBlank() || toId.isBlank()) return Result.failure(IllegalArgumentException("Pilih akun asal & tujuan"))
        if (fromId == toId) return Result.failure(IllegalArgumentException("Akun asal & tujuan harus berbeda"))
        if (amount <= 0L) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        val now = Fmt.now()
        // An unknown account id does not fail the transfer; the description uses the generic
        // "akun" label instead.
        val fromName = session.accountById(fromId)?.name ?: "akun"
        val toName = session.accountById(toId)?.name ?: "akun"
        // A non-blank note becomes a suffix, e.g. "Transfer ke BCA — sewa".
        val ket = note.trim().let { if (it.isBlank()) "" else " — $it" }
        session.insertCashMovement(CashMovementEntity(id = Fmt.uuid(), accountId = fromId, type = "OUT", category = "Transfer", amount = amount, description = "Transfer ke $toName$ket", date = now))
        session.insertCashMovement(CashMovementEntity(id = Fmt.uuid(), accountId = toId, type = "IN", category = "Transfer", amount = amount, description = "Transfer dari $fromName$ket", date = now))
        return Result.success(Unit); }

    /**
     * Any type other than "IN" maps to the outgoing key.
     */
    private fun cashCatKey(type: String): String { return if (type == "IN") "cash-cat-in" else "cash-cat-out"
    }

    /**
     * Since setCashDepositAccount stores null as "", reading it back yields null again.
     */
    suspend fun cashDepositAccountId(): String? { return setting("cash-deposit-account", "").ifBlank { null }
    }

    suspend fun setCashDepositAccount(id: String?) { putSetting("cash-deposit-account", id ?: "") }

    suspend fun cashCategories(type: String): List<String> {
        // A stored value is split on newlines, trimmed, and stripped of blank entries.
        val raw = setting(cashCatKey(type), ""); return if (raw.isBlank()) { if (type == "IN") defaultCashCatIn else defaultCashCatOut }
        else raw.split("\n").map { it.trim() }.filter { it.isNotBlank() }
    }

    suspend fun addCashCategory(type: String, name: String): List<String> {
        // Duplicates are matched case-insensitively, so adding "gaji" when "Gaji" exists returns
        // the list without writing.
        val n = name.trim(); val cur = cashCategories(type); if (n.isBlank()) return cur; if (cur.any { it.equals(n, true) }) return cur
        val next = cur + n; putSetting(cashCatKey(type), next.joinToString("\n")); return next
    }

    suspend fun removeCashCategory(type: String, name: String): List<String> {
        // Removing the last entry stores "", so the next read returns the defaults again.
        val next = cashCategories(type).filter { !it.equals(name.trim(), true) }; putSetting(cashCatKey(type), next.joinToString("\n")); return next
    }

    // SHA-256 dari PIN berawalan garam tetap, dikembalikan sebagai hex.
    private fun hashPin(pin: String): String {
        // The output has two hex characters per byte, giving 64 characters.
        val d = MessageDigest.getInstance("SHA-256").digest(("lantalin-pos-v1$pin").toByteArray())
        return d.joinToString("") { "%02x".format(it) }
    }

}

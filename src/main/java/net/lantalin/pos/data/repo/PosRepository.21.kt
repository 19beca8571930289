/*
 * Manages customer teams, loyalty settings and point movements on top of the catalog, customer and
 * ledger DAOs. Saving a team upserts the row, then passes a JSON payload to enqueue. Deleting is
 * refused for a default team or one that still has customers. Loyalty settings are kept as strings
 * through setting and putSetting. movePoints reads the current balance, applies the delta and
 * writes a POIN ledger row with the resulting balance.
 */
package net.lantalin.pos.data.repo

import kotlin.Result
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.CustomerDao
import net.lantalin.pos.data.db.LedgerDao
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.domain.Fmt

// This file shows part of the PosRepository class: saving and deleting customer teams,
// reading and writing loyalty settings, and moving customer points with a ledger entry.
// Members used here but declared in other parts of the class:
//   suspend fun setting(key: String, fallback: String): String
//   suspend fun putSetting(key: String, value: String)
//   private fun jsonEscape(s: String): String
//   private suspend fun enqueue(entity: String, entityId: String, payload: String)
//   class LoyaltyConfig
class PosRepository(
    private val catalog: CatalogDao,
    private val customers: CustomerDao,
    private val ledger: LedgerDao,
) {
    // ---------- Kelompok pelanggan ----------

    suspend fun saveTeam(id: String?, name: String): Result<Unit> {
        // A blank name fails before anything is read or written; otherwise the name is stored
        // trimmed.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama kelompok wajib diisi"))
        val existing = id?.let { catalog.teamById(it) }
        // isDefault is kept from the stored row, so a new team or an unknown id is saved as
        // non-default.
        catalog.upsertTeam(TeamEntity(id ?: Fmt.uuid(), name.trim(), existing?.isDefault == true))
        enqueue("team", id ?: "new", """{"id":"${id ?: ""}","name":"${jsonEscape(name.trim())}"}""")
        return Result.success(Unit)
    }

    suspend fun deleteTeam(id: String): Result<Unit> {
        // A team that does not exist counts as already deleted, so deleting twice still succeeds.
        val team = catalog.teamById(id) ?: return Result.success(Unit)
        if (team.isDefault) return Result.failure(IllegalArgumentException("Kelompok default tidak bisa dihapus"))
        if (catalog.customersInTeam(id) > 0)
            return Result.failure(IllegalArgumentException("Masih ada pelanggan di kelompok ini"))
        catalog.deleteTeam(id)
        return Result.success(Unit)
    }

    // ---------- Pengaturan poin loyalitas ----------

    suspend fun loyaltyConfig(): LoyaltyConfig = LoyaltyConfig(
        enabled = setting("loyalty-enabled", "0") == "1",
        earnPer = setting("loyalty-earn-per", "1000").toLongOrNull()?.coerceAtLeast(1) ?: 1000,
    )

    suspend fun saveLoyalty(enabled: Boolean, earnPer: Long) {
        putSetting("loyalty-enabled", if (enabled) "1" else "0")
        // Values below 1 are stored as 1, for example 0 or -5 become "1".
        putSetting("loyalty-earn-per", earnPer.coerceAtLeast(1).toString())
    }

    /**
     * Mengubah poin pelanggan (bisa +/-), sekaligus menulis baris buku besar. poinSetelah
     * dihitung dari poin SAAT INI di DB, bukan yang tampil di layar. Delta 0 tidak
     * mengubah apa pun.
     */
    private suspend fun movePoints(
        customerId: String,
        customerName: String,
        delta: Long,
        type: String,
        refType: String,
        refId: String,
        invoiceNo: String,
        note: String,
        now: String,
        id: String = Fmt.uuid(),
    ) {
        // A zero delta leaves the points unchanged and writes no ledger row.
        if (delta == 0L) return
        // The balance is read before addPoints runs, and a missing customer counts as 0. For
        // example, 120 points with a delta of -20 records balanceAfter as 100.
        val current = customers.byId(customerId)?.points ?: 0L
        customers.addPoints(customerId, delta, now)
        ledger.insert(
            LedgerEntity(
                id = id,
                customerId = customerId,
                customerName = customerName,
                ledgerType = "POIN",
                eventType = type,
                amount = delta,
                balanceAfter = current + delta,
                refType = refType,
                refId = refId,
                invoiceNo = invoiceNo,
                note = note,
                createdAt = now,
            )
        )
    }

}

/*
 * Handles product soft-deletion, customer master edits and cashier saldo top-ups over local DAOs.
 * Each write lands in local storage first and is then queued to an outbox under a kind such as
 * 'customer' or 'saldo_topup'. An optional RemoteGate, held in a volatile field, gets top-ups
 * reported to it before any local change and is kicked afterwards to start syncing.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.CustomerDao
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.sync.RemoteCustomer

class PosRepository(
  private val catalog: CatalogDao,
  private val customers: CustomerDao,
  private val productDao: ProductDao,
) {
  /** Seam instalasi — uplink sync nyata + baca status server. */
  interface RemoteGate {
    fun isOnline(): Boolean
    fun kick()
    suspend fun customerStatus(customerId: String): RemoteCustomer
    suspend fun applyLedger(rows: List<LedgerEntity>)   // ledger-first top-up
    suspend fun fetchOrder(invoiceNo: String)
  }

  /**
   * When this is null, top-ups skip the server ledger step and are applied locally only;
   * topUpSaldo copies it into a local once so the check and the call use the same gate.
   */
  @Volatile private var remote: RemoteGate? = null

  /**
   * Soft delete product: stamp deleted_at, bersihkan index cari, tombstone
   * stocks-nya, tombstone price_groups per-unit.
   */
  suspend fun deleteProduct(id: String) {
    // One timestamp is shared so the product and its stocks carry the same deleted_at.
    val now = Fmt.now()
    // SKUs are collected first because price groups are tombstoned by SKU after the product rows
    // are marked; an empty list skips that step.
    val units = productDao.unitsForProduct(id).map { it.sku }
    productDao.unindexProduct(id)
    productDao.softDeleteProduct(id, now)
    productDao.softDeleteStocksOfProduct(id, now)
    if (units.isNotEmpty()) catalog.deletePriceGroups(units)
  }

  /** SKU acak 12-digit; cadangan berbasis waktu setelah 10 percobaan bentrok. */
  private suspend fun generateSku(): String {
    // Up to ten random 12-digit candidates, each accepted only when skuExists returns 0.
    repeat(10) {
      val sku = (1..12).map { ('0'..'9').random() }.joinToString("")
      if (productDao.skuExists(sku) == 0) return sku
    }
    // Millis (13 digits) plus three random digits gives 16 characters, and takeLast(12) drops the
    // first four.
    return (System.currentTimeMillis().toString() + (100..999).random()).takeLast(12)
  }

  suspend fun searchCustomers(keyword: String): List<CustomerEntity> =
    customers.search(keyword.trim())

  fun customersFlow(keyword: String): Flow<List<CustomerEntity>> =
    customers.customersFlow(keyword.trim())

  /**
   * Tambah/ubah master pelanggan: simpan dulu ke lokal, lalu antrekan ke outbox
   * 'customer'. saldo/poin TIDAK ikut disentuh.
   */
  suspend fun saveCustomer(
    id: String?, name: String, phone: String?, email: String?, teamId: String?,
  ): Result<Unit> {
    if (name.isBlank()) {
      return Result.failure(IllegalArgumentException("Nama pelanggan wajib diisi"))
    }
    // A null or unknown id leaves existing null, so teamId falls back to "umum" and points and
    // saldo start at 0; a fresh uuid is made only when id is null.
    val existing = id?.let { customers.byId(it) }
    val entity = CustomerEntity(
      id = id ?: Fmt.uuid(),
      name = name.trim(),
      phone = phone?.trim()?.takeIf { it.isNotBlank() },
      email = email?.trim()?.takeIf { it.isNotBlank() },
      teamId = teamId ?: existing?.teamId ?: "umum",
      points = existing?.points ?: 0,
      saldo = existing?.saldo ?: 0,      // PRESERVE saldo/poin
      updatedAt = Fmt.now(),
      deletedAt = existing?.deletedAt,
      true,
    )
    // The local upsert comes before enqueue, so the outbox entry always follows a saved row.
    customers.upsert(entity)
    enqueue("customer", entity.id, customerPayload(entity))
    return Result.success(Unit)
  }

  /**
   * Top-up saldo pelanggan dari kasir. Bila uplink tersedia, ledger dilaporkan
   * ke server dulu; lalu saldo ditulis di lokal dan operasi masuk outbox
   * 'saldo_topup'.
   */
  suspend fun topUpSaldo(
    customerId: String, amount: Long, note: String = "Top-up saldo",
  ): Result<Unit> {
    // The id "umum" is refused before any ledger report or write.
    if (customerId == "umum") {
      return Result.failure(IllegalArgumentException("Pelanggan umum tidak punya saldo"))
    }
    if (amount <= 0) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
    val now = Fmt.now()
    val existing = customers.byId(customerId)
    val customerName = existing?.name ?: ""

    // The same id goes to the server ledger row and to moveSaldo.
    val topId = Fmt.uuid()
    val g = remote
    if (g != null) {
      // Lapor ledger ke server dulu; bila gagal, top-up ditolak.
      try {
        // The reported balance is the local saldo plus amount, e.g. 50000 + 20000 = 70000; a
        // missing customer counts as 0.
        g.applyLedger(
          listOf(
            LedgerEntity(
              topId, customerId, customerName, "SALDO", "TOPUP", amount,
              (existing?.saldo ?: 0L) + amount, "topup", note = note, createdAt = now,
            ),
          ),
        )
      } catch (e: Exception) {
        // Returning here happens before moveSaldo, so a failed report leaves local saldo
        // untouched.
        return Result.failure(
          IllegalStateException(
            "Top-up saldo wajib tersambung ke server. ${e.message.orEmpty()}".trim(),
          ),
        )
      }
    }
    moveSaldo(customerId, customerName, amount, "TOPUP", "topup", null, null, note, now, topId)
    // Picu sinkronisasi.
    remote?.kick()
    // The outbox operation gets its own id, distinct from topId.
    val topupOpId = Fmt.uuid()
    // Only note is escaped; customerId and now are inserted into the JSON as they are.
    val payload = "{\"customer_id\":\"$customerId\",\"amount\":$amount," +
      "\"note\":\"${jsonEscape(note)}\",\"created_at\":\"$now\"}"
    enqueue("saldo_topup", topupOpId, payload)
    return Result.success(Unit)
  }
}

/*
 * Records supplier purchases and later debt payments, turning each request into entity rows that
 * go to the purchase DAO in one commit call. savePurchase checks the lines, numbers the invoice
 * from a per-day counter kept in settings, and builds the purchase, item, stock-movement, outbox
 * and optional cash-out rows. payPurchaseDebt reads an existing purchase, caps the payment at what
 * is still owed and records the cash outflow.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.PurchaseDao
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseItemEntity
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.domain.Fmt

/**
 * Team lists are read through the catalog DAO, and all purchase data goes through the purchase
 * DAO.
 */
class PosRepository(
    private val catalog: CatalogDao,
    private val purchaseDao: PurchaseDao
) {
    // ── pembelian / PO ──────────────────────────────────────────
    suspend fun savePurchase(
        supplierId: String?,
        supplierName: String,
        note: String,
        items: List<PurchaseItemDraft>,
        paidAmount: Long,
        accountId: String?,
    ): Result<PurchaseResult> {
        // Lines with a blank SKU or a quantity of zero or less are dropped without notice, and the
        // call fails only when no lines remain.
        val valid = items.filter { it.sku.isNotBlank() && it.qty > 0 }
        if (valid.isEmpty()) return Result.failure(IllegalArgumentException("Tambah minimal satu produk"))
        val now = Fmt.now()
        val today = Fmt.today()
        // Nomor urut pembelian direset setiap ganti hari.
        val seq = if (setting("purchase-date", "") == today)
            (setting("purchase-seq", "0").toIntOrNull() ?: 0) + 1 else 1
        putSetting("purchase-seq", seq.toString()); putSetting("purchase-date", today)
        val purchaseId = Fmt.uuid()
        val subTotal = valid.sumOf { (it.cost * it.qty).toLong() }
        // The payment is clamped to the subtotal. With a subtotal of 150000, a payment of 200000
        // becomes 150000 and the status is PAID, while 50000 leaves it DEBT. A negative amount
        // becomes 0.
        val paid = paidAmount.coerceIn(0L, subTotal)
        val purchase = PurchaseEntity(
            id = purchaseId, invoiceNo = Fmt.purchaseNo(today, seq),
            supplierId = supplierId, supplierName = supplierName, note = note.trim(),
            subTotal = subTotal, paidAmount = paid,
            status = if (paid >= subTotal) "PAID" else "DEBT", createdAt = now
        )
        val pItems = valid.map { l ->
            PurchaseItemEntity(Fmt.uuid(), purchaseId, l.sku, l.name, l.unit,
                l.isi, l.qty, l.cost, (l.cost * l.qty).toLong())
        }
        // Stock rises by qty times isi, so 3 at an isi of 12 adds 36.
        val moves = valid.map { l ->
            StockMovementEntity(
                id = Fmt.uuid(), sku = l.sku, refId = purchaseId, kind = "purchase", type = "PENERIMAAN",
                qtyChange = l.qty * l.isi, costAtMovement = l.cost, createdAt = now
            )
        }
        val payload = purchasePayload(purchase, pItems)
        val outbox = OutboxEntity(Fmt.uuid(), "purchase", purchaseId, payload, createdAt = now)
        // Pembelian tunai (DP) → otomatis jadi pengeluaran kas.
        val cashMove = if (paid > 0 && !accountId.isNullOrBlank()) CashMovementEntity(
            id = Fmt.uuid(), accountId = accountId, type = "OUT", category = "Pembelian",
            amount = paid, note = "Pembelian ${purchase.invoiceNo}" +
                    (supplierName.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
            createdAt = now
        ) else null
        purchaseDao.commitPurchase(purchase, pItems, moves, outbox, now, cashMove)
        return Result.success(PurchaseResult(purchase, pItems))
    }

    suspend fun payPurchaseDebt(purchaseId: String, amount: Long, accountId: String): Result<Unit> {
        if (accountId.isBlank()) return Result.failure(IllegalArgumentException("Pilih akun sumber dana"))
        if (amount <= 0) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        val p = purchaseDao.purchaseById(purchaseId) ?: return Result.failure(IllegalStateException("Pembelian tidak ditemukan"))
        // A subtotal of 150000 with 50000 already paid leaves 100000 owed. A request for 120000
        // then pays 100000, and the status becomes PAID.
        val remaining = (p.subTotal - p.paidAmount).coerceAtLeast(0)
        if (remaining <= 0) return Result.failure(IllegalStateException("Pembelian ini sudah lunas"))
        val pay = amount.coerceAtMost(remaining)
        val newPaid = p.paidAmount + pay
        val status = if (newPaid >= p.subTotal) "PAID" else "DEBT"
        val now = Fmt.now()
        val cashMove = CashMovementEntity(
            id = Fmt.uuid(), accountId = accountId, type = "OUT",
            category = "Bayar Hutang Pembelian", amount = pay,
            note = "Bayar hutang ${p.invoiceNo}" +
                    (p.supplierName.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
            createdAt = now
        )
        purchaseDao.commitDebtPayment(purchaseId, newPaid, status, cashMove)
        return Result.success(Unit)
    }

    private fun purchasePayload(p: PurchaseEntity, items: List<PurchaseItemEntity>): String {
        // Every item is sent with unit BESAR, using the big-unit quantity and cost.
        val itemsJson = items.joinToString(",") { i ->
            """{"sku": "${jsonEscape(i.sku)}", "unit": "BESAR", "qty": ${i.qtyBig}, "cost": ${i.costPerBig}}"""
        }
        // Only the SKU, supplier name and note go through jsonEscape. The other strings are
        // inserted as they are.
        return """{"id":"${p.id}","invoice_no":"${p.invoiceNo}","supplier_id":"${p.supplierId ?: ""}","supplier":"${jsonEscape(p.supplierName)}","note":"${jsonEscape(p.note)}","sub_total":${p.subTotal},"paid":${p.paidAmount},"status":"${p.status}","created_at":"${p.createdAt}","items":[$itemsJson]}"""
    }

    /**
     * Passes the catalog's team list straight through as a Flow.
     */
    fun teamsFlow(): Flow<List<TeamEntity>> = catalog.teamsFlow()
}

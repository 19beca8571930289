/*
 * Mediates between the point-of-sale screens and the cart, product and sales DAOs, turning cart
 * edits into put and delete calls on cart line rows. Drafts (open bills) work by moving lines
 * between the active cart and a draft id rather than copying them, and restoring always empties
 * the active cart first. Sales history is exposed as DAO flows, with search keywords and invoice
 * numbers trimmed and uppercased before lookup.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.CartDao
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.DraftEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val carts: CartDao,
    private val sales: SalesDao,
    private val productDao: ProductDao,
) {
    /**
     * Merges into an existing active line when both the SKU and the composed name match, adding
     * only qty, so the existing line keeps its stored price and priceDelta is ignored. For
     * example, "Kopi" with variant "Large" becomes "Kopi (Large)", while a blank variant keeps
     * "Kopi". A price of 10000 with a delta of -12000 is clamped to 0.
     */
    suspend fun addToCart(row: ProductRow, qty: Double, variantName: String, priceDelta: Long) {
        val name = if (variantName.isBlank()) row.fullName else "${row.fullName} ($variantName)"
        val price = (row.price + priceDelta).coerceAtLeast(0)
        val existing = carts.activeBySkuAndName(row.sku, name)
        if (existing != null) {
            carts.put(existing.copy(qty = existing.qty + qty))
        } else {
            // New lines go after all current ones because sort is set to maxSort() + 1.
            carts.put(
                CartLineEntity(
                    id = Fmt.uuid(), sku = row.sku, name = name, unit = row.unit, isi = row.isi,
                    qty = qty, price = price, diskon = row.diskon, sort = carts.maxSort() + 1
                )
            )
        }
    }

    suspend fun variantsOf(productId: String): List<ProductVariantEntity> =
        productDao.variantsOf(productId)

    // ---------- Cart line ops ----------
    suspend fun changeQty(line: CartLineEntity, qty: Double) {
        // A quantity of zero or below removes the line instead of storing it.
        if (qty <= 0.0) carts.delete(line.id) else carts.put(line.copy(qty = qty))
    }

    suspend fun changeDiskon(line: CartLineEntity, diskon: Long) {
        // The discount is clamped against the line's current price, so a price of 5000 with a
        // requested discount of 7000 stores 5000, and a negative discount stores 0.
        carts.put(line.copy(diskon = diskon.coerceIn(0, line.price)))
    }

    /** Set harga-satuan baris keranjang (minimal 0). */
    suspend fun changePrice(line: CartLineEntity, price: Long) {
        carts.put(line.copy(price = price.coerceAtLeast(0L)))
    }

    /** Override harga JUAL per item (minimal 0), diskon di-reset 0. */
    suspend fun overrideSellPrice(line: CartLineEntity, price: Long) {
        carts.put(line.copy(price = price.coerceAtLeast(0L), diskon = 0L))
    }

    suspend fun removeLine(line: CartLineEntity) {
        carts.delete(line.id)
    }

    suspend fun clearCart() {
        carts.clearActive()
    }

    /** Ganti satuan: baris diganti dgn snapshot isi/harga/diskon satuan target,
     *  qty tetap. id baru, sort dipertahankan. */
    suspend fun changeUnit(line: CartLineEntity, target: ProductRow) {
        // Deleting and inserting under a new id replaces the line rather than updating it, and qty
        // is carried over without being rescaled by isi.
        carts.delete(line.id)
        carts.put(
            CartLineEntity(
                id = Fmt.uuid(), sku = target.sku, name = target.fullName, unit = target.unit,
                isi = target.isi, qty = line.qty, price = target.price, diskon = target.diskon,
                sort = line.sort
            )
        )
    }

    // ---------- Draft (Open Bill) ----------
    fun draftsFlow(): Flow<List<DraftEntity>> = carts.draftsFlow()

    suspend fun draftLines(id: String): List<CartLineEntity> = carts.linesOfDraft(id)

    /** Simpan keranjang aktif sbg draft (nama+customer), lalu baris keranjang aktif dipindah ke draft. */
    suspend fun saveDraft(
        name: String, customerId: String?, customerName: String?,
        tableId: String?, orderType: String, total: Long, itemCount: Int
    ) {
        // The same fresh id names the draft row and tags the active lines moved to it.
        val draftId = Fmt.uuid()
        carts.saveDraft(
            DraftEntity(draftId, name, customerId, customerName, tableId, orderType,
                total, itemCount, Fmt.now())
        )
        carts.moveActiveToDraft(draftId) // pindahkan baris keranjang aktif -> draft
    }

    /** Pulihkan draft: keranjang aktif dikosongkan dulu, lalu baris draft dipindah
     *  ke keranjang aktif, draft dibuang. */
    suspend fun restoreDraft(draft: DraftEntity) {
        carts.clearActive()                       // kosongkan keranjang aktif
        carts.restoreDraftToActive(draft.id)      // pindahkan baris draft -> active
        carts.deleteDraft(draft.id)
    }

    /**
     * Draft lines are discarded by passing them through the active cart, so any items already in
     * the active cart are also cleared.
     */
    suspend fun deleteDraft(draft: DraftEntity) {
        carts.clearActive()                       // kosongkan keranjang aktif dulu
        carts.restoreDraftToActive(draft.id)      // lalu pindahkan line draft -> active
        carts.clearActive()                       // buang line hasil pulihan
        carts.deleteDraft(draft.id)
    }

    // ---------- Riwayat transaksi ----------
    fun pendingOutboxFlow(): Flow<Int> = sales.pendingOutboxFlow()
    /**
     * Fmt.today() is evaluated once when this flow is requested, so the flow keeps reporting that
     * day until it is requested again.
     */
    fun todayTotalFlow(): Flow<Long?> = sales.totalOfDayFlow(Fmt.today())
    /** Omzet hari ini khusus transaksi satu kasir. */
    fun todayTotalForKasirFlow(kasir: String): Flow<Long?> =
        sales.totalOfDayForKasirFlow(kasir, Fmt.today())
    fun recentOrdersFlow(): Flow<List<OrderEntity>> = sales.recentFlow()
    fun recentOrdersByKasirFlow(kasir: String): Flow<List<OrderEntity>> = sales.recentByKasirFlow(kasir)
    /**
     * The keyword is normalized, so " inv-01 " is searched as "INV-01".
     */
    fun searchOrdersFlow(keyword: String): Flow<List<OrderEntity>> =
        sales.searchOrdersFlow(keyword.trim().uppercase())
    /**
     * Uses the same trim and uppercase normalization as the search, so only the normalized invoice
     * number is looked up.
     */
    suspend fun orderByInvoice(invoiceNo: String): OrderEntity? =
        sales.orderByInvoice(invoiceNo.trim().uppercase())

}

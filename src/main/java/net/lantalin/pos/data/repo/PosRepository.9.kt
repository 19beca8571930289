/*
 * Gives the app's screens one entry point over the product and stock DAOs, normalizing search
 * keywords and names before they reach the database. Reads pass straight through as Flows or
 * one-shot suspend lists, while writes stamp rows with Fmt.now() and new ids from Fmt.uuid(). Unit
 * and category removal uses soft-delete DAO calls that take a timestamp. Each stock change (the
 * new quantity, movement rows and an outbox entry with a JSON payload) is built in memory first.
 * It is then handed to a single DAO commit call.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.BarcodeRow
import net.lantalin.pos.data.db.CategoryEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.data.db.ProductListRow
import net.lantalin.pos.data.db.StockDao
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.data.db.StockOpnameEntity
import net.lantalin.pos.data.db.StockOpnameItemEntity
import net.lantalin.pos.data.db.StockProductRow
import net.lantalin.pos.data.db.StockUnitRow
import net.lantalin.pos.data.db.UnitEntity
import net.lantalin.pos.domain.Fmt

/**
 * Holds no state of its own; every method delegates to productDao or stockDao.
 */
class PosRepository(
    private val productDao: ProductDao,
    private val stockDao: StockDao
) {

    /* ===================== PRODUK ===================== */

    fun productListFlow(keyword: String, limit: Int = 50): Flow<List<ProductListRow>> =
        productDao.productListFlow(keyword.trim().uppercase(), limit)

    fun lowStockFlow(): Flow<List<ProductListRow>> = productDao.lowStockFlow()

    /**
     * Same trimming and upper-casing as the product list, so " abc " is searched as "ABC".
     */
    fun barcodeRowsFlow(keyword: String): Flow<List<BarcodeRow>> =
        productDao.barcodeRowsFlow(keyword.trim().uppercase())

    fun unitsFlow(): Flow<List<UnitEntity>> = productDao.unitsFlow()
    suspend fun unitsOnce(): List<UnitEntity> = productDao.unitsOnce()

    /**
     * A null id creates a unit under a fresh uuid, while a given id is passed to putUnit
     * unchanged. A blank name returns a failure and writes nothing. Names are stored upper-cased,
     * so " pcs" becomes "PCS".
     */
    suspend fun saveUnit(id: String?, name: String): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama satuan wajib diisi"))
        val now = Fmt.now()
        productDao.putUnit(
            UnitEntity(id = id ?: Fmt.uuid(), name = name.trim().uppercase(),
                updatedAt = now)
        )
        return Result.success(Unit)
    }

    suspend fun deleteUnit(id: String) {
        productDao.softDeleteUnit(id, Fmt.now())
    }

    /* ===================== KATEGORI ===================== */

    suspend fun saveCategory(id: String?, name: String): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama kategori wajib diisi"))
        val now = Fmt.now()
        // Unlike units, category names are only trimmed, so their case is kept.
        productDao.putCategory(
            CategoryEntity(id = id ?: Fmt.uuid(), name = name.trim(),
                updatedAt = now)
        )
        return Result.success(Unit)
    }

    suspend fun deleteCategory(id: String) {
        productDao.softDeleteCategory(id, Fmt.now())
    }

    /* ===================== STOK ===================== */

    fun stockProductsFlow(keyword: String, limit: Int = 100000): Flow<List<StockProductRow>> =
        stockDao.stockProductsFlow(keyword.trim().uppercase(), limit)

    fun opnamesFlow(): Flow<List<StockOpnameEntity>> = stockDao.opnamesFlow()

    suspend fun opnameItems(opnameId: String): List<StockOpnameItemEntity> =
        stockDao.opnameItems(opnameId)

    fun stockUnitsFlow(): Flow<List<StockUnitRow>> = stockDao.allUnitsFlow()

    fun movementsFlow(productId: String): Flow<List<StockMovementEntity>> =
        stockDao.movementsFlow(productId)

    /**
     * Only trims the SKU; unlike the keyword searches it is not upper-cased.
     */
    suspend fun stockProductBySku(sku: String): StockProductRow? =
        stockDao.productBySku(sku.trim())

    /** Penyesuaian manual: in = tambah, selain itu = kurangi (tidak di bawah nol). */
    suspend fun adjustStock(productId: String, mode: String, qty: Double, note: String, userId: String) {
        // Zero or negative quantities return early without writing anything.
        if (qty <= 0) return
        // A product with no stored quantity is treated as 0.0.
        val current = stockDao.currentQty(productId) ?: 0.0
        // Only the exact string "in" adds stock; any other mode removes it.
        val isIn = mode == "in"
        val after = if (isIn) current + qty else (current - qty).coerceAtLeast(0.0)
        // This is the amount actually removed. With current 3 and an "out" of 5, after is 0 and
        // delta is 3, so qtyOut records 3, not 5. For "in", delta is negative and unused.
        val delta = current - after
        val now = Fmt.now()
        val id = Fmt.uuid()
        val sku = stockDao.baseSku(productId) ?: ""
        // The movement's own id doubles as its refId, so the movement is its own reference.
        val move = StockMovementEntity(
            id = id, productId = productId, baseSku = sku,
            kind = if (isIn) "in" else "out", refId = id,
            refType = if (isIn) "PENERIMAAN" else "EXPENDITURE", qtyBefore = current,
            qtyIn = if (isIn) qty else 0.0, qtyOut = if (isIn) 0.0 else delta,
            userId = userId, updatedAt = now
        )
        // The outbox row points back at the movement through refId, and the note travels only in
        // its payload.
        val outbox = OutboxEntity(
            id = Fmt.uuid(), type = "stock_movement", refId = id,
            payloadJson = movementPayload(move, note), createdAt = now
        )
        // The new quantity, the movement and the outbox row go together in one commitAdjust call.
        stockDao.commitAdjust(productId, after, now, move, outbox)
    }

    /** Stock opname: hanya item yang berselisih dicatat. Qty sistem diambil dari counts. */
    suspend fun submitOpname(
        counts: List<OpnameCount>,
        note: String,
        pic: String,
        userId: String?,
        userName: String
    ) {
        // Counts whose counted qty equals the system qty are dropped. If none differ, nothing is
        // written, not even an opname header.
        val diffs = counts.filter { it.countedQty != it.systemQty }
        if (diffs.isEmpty()) return
        val now = Fmt.now()
        val oid = Fmt.uuid()
        val skuOf = LinkedHashMap<String, String>()
        // The stored base SKU wins, with the SKU from the count as fallback. The map is keyed by
        // product, so a repeated product is looked up once.
        diffs.forEach { c -> skuOf[c.productId] = stockDao.baseSku(c.productId) ?: c.sku }
        val items = diffs.map { c ->
            StockOpnameItemEntity(Fmt.uuid(), oid, c.productId, skuOf[c.productId] ?: "",
                c.name, c.systemQty, c.countedQty, c.price, now)
        }
        // System 10 and counted 7 give delta -3, so qtyIn is 0 and qtyOut is 3. Counted 12 gives
        // qtyIn 2. qtyBefore comes from the count, not a fresh read.
        val moves = diffs.map { c ->
            val delta = c.countedQty - c.systemQty
            StockMovementEntity(
                id = Fmt.uuid(), productId = c.productId,
                baseSku = skuOf[c.productId] ?: "", kind = "opname", refId = oid,
                refType = "STOCK OPNAME",
                qtyBefore = c.systemQty, qtyIn = if (delta > 0) delta else 0.0,
                qtyOut = if (delta < 0) -delta else 0.0, unitCost = c.price,
                userId = userId, updatedAt = now
            )
        }
        // Saved with status "APPROVE". A null userId becomes an empty approverId, while the
        // movements keep null.
        val opname = StockOpnameEntity(
            id = oid, approverId = userId ?: "", approverName = userName,
            note = note, pic = pic, itemsCount = items.size, status = "APPROVE",
            updatedAt = now
        )
        val outbox = OutboxEntity(
            id = Fmt.uuid(), type = "stock_opname", refId = oid,
            payloadJson = opnamePayload(opname, items), createdAt = now
        )
        // Header, items, movements and outbox share oid and now and go in one commitOpname call.
        stockDao.commitOpname(opname, items, moves, outbox, now)
    }
}

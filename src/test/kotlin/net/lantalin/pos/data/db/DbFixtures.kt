/*
 * Gives the DAO tests top-level constants and row builders, so they can write rows without filling
 * every field. Each builder sets fixed defaults, such as NOW for timestamps and PCS or DUS for
 * units, so a test only passes the values it checks. seedCatalog and sellOne are extensions on
 * PosDatabase and write through the DAOs' own save and commit methods.
 */
package net.lantalin.pos.data.db

// Rows shared by the DAO tests: one day, one product tracked in PCS and DUS (isi 12), one untracked.
const val DAY = "2026-12-16"
/**
 * Every fixture timestamp is this fixed time on DAY, so date-based queries can be run for DAY or
 * for the day after.
 */
const val NOW = "$DAY 10:00:00"

/**
 * Kopi holds 100 in its base unit, with K1 as the base unit and K1-DUS at isi 12. Teh has 5 but
 * trackStock off, with T1 as its only unit.
 */
suspend fun PosDatabase.seedCatalog() {
    productDao().saveProduct(
        ProductEntity("P1", "Kopi", category = "Minuman", baseQty = 100.0, minStock = 5.0, updatedAt = NOW),
        listOf(stock("K1", "P1", "Kopi", 1.0, 5_000, isBase = true), stock("K1-DUS", "P1", "Kopi Dus", 12.0, 55_000)),
    )
    productDao().saveProduct(
        ProductEntity("P2", "Teh", baseQty = 5.0, trackStock = false, updatedAt = NOW),
        listOf(stock("T1", "P2", "Teh", 1.0, 5_000, isBase = true)),
    )
}

/**
 * The unit is PCS for isi 1 and DUS otherwise. Cost is half the price by integer division, so 5000
 * gives 2500 and 55001 gives 27500. The search text is the name in capitals.
 */
fun stock(sku: String, productId: String, name: String, isi: Double, price: Long, isBase: Boolean = false) =
    StockEntity(sku, productId, name, unit = if (isi == 1.0) "PCS" else "DUS", isi = isi, price = price,
        cost = price / 2, isBase = isBase, searchText = name.uppercase(), updatedAt = NOW)

/**
 * Paid defaults to the grand total and subTotal equals it, so an order is fully paid and
 * undiscounted unless the caller changes it.
 */
fun order(id: String, grand: Long, paid: Long = grand, customerId: String? = null, status: String = "DONE") =
    OrderEntity(id, "INV-$id", "dev1", customerId = customerId, createdAt = NOW, subTotal = grand,
        grandTotal = grand, paidAmount = paid, status = status, kasir = "Ani")

/**
 * The unit price is the total divided by qty cut to a whole number, so 10000 over 2.0 gives 5000.
 * The unit is always PCS, and the SKU also serves as the name.
 */
fun item(orderId: String, sku: String, qty: Double, isi: Double, total: Long) =
    OrderItemEntity("$orderId-$sku", orderId, sku, sku, qty, "PCS", isi, total / qty.toLong(), total = total)

/**
 * The id is built from the SKU and both quantities, so two moves made with the same arguments
 * share an id.
 */
fun move(sku: String, qtyOut: Double = 0.0, qtyIn: Double = 0.0) =
    StockMovementEntity("m-$sku-$qtyOut-$qtyIn", sku, refType = "TEST", qtyIn = qtyIn, qtyOut = qtyOut, createdAt = NOW)

/**
 * Always an order outbox row whose entity id is the id given, with an empty JSON object as its
 * payload.
 */
fun outbox(id: String) = OutboxEntity(id, "order", id, "{}", createdAt = NOW)

/** Sells 2 PCS + 1 DUS of Kopi and 1 Teh for 66500: 50000 cash, 16500 through payment method pm1. */
suspend fun PosDatabase.sellOne(id: String = "O1") = salesDao().commitSale(
    order(id, 66_500).copy(subTotal = 70_000, diskonItem = 2_000, discountTotal = 1_000, voucherTotal = 500),
    listOf(item(id, "K1", 2.0, 1.0, 10_000), item(id, "K1-DUS", 1.0, 12.0, 55_000), item(id, "T1", 1.0, 1.0, 5_000)),
    listOf(OrderPaymentEntity("$id-c", id, "CASH", 50_000), OrderPaymentEntity("$id-n", id, "NON_TUNAI", 16_500, bankId = "pm1")),
    listOf(move("K1", qtyOut = 2.0), move("K1-DUS", qtyOut = 12.0), move("T1", qtyOut = 1.0)),
    outbox("ob-$id"),
)

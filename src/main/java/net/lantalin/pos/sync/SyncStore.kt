/*
 * Tracks row changes in a SQLite database and exchanges them as JSON batches between one server
 * device and client devices. Triggers append a (table, key) entry to kn_change_log whenever a
 * tracked row changes. A server tracks the master tables, backfills the queue once and serves
 * pullBatch from a cursor. A client tracks the transaction tables, sends pushBatch and then calls
 * markPushed to advance its cursor and trim the queue. Incoming rows go through applyPush on the
 * server, with per-table business rules, and through applyPull on the client; kn_meta holds the
 * mode, epoch, cursors, trigger version and device codes.
 */
package net.lantalin.pos.sync

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import net.lantalin.pos.data.db.PosDatabase
import org.json.JSONArray
import org.json.JSONObject

/**
 * Engine delta-sync. Membaca & menulis antrean perubahan `kn_change_log`
 * yang diisi oleh trigger AFTER INSERT/UPDATE/DELETE dalam db.
 */
class SyncStore(private val db: PosDatabase) {

    companion object {
        /** Pemisah komposit PK pada kn_change_log.pk (ASCII Unit Separator). */
        const val SEP = "\u001F"
        /**
         * Keys into kn_meta. PUSHED and PULL_CURSOR hold the highest change-log seq already sent
         * or applied, and PULL_EPOCH holds the server epoch that the pull cursor belongs to.
         */
        private const val EPOCH = "epoch"
        private const val PUSHED = "pushed"
        private const val PULL_CURSOR = "pull-cursor"
        private const val PULL_EPOCH = "pull-epoch"
        private const val MODE = "mode"
        private const val TRIGGER_VER = "trigger-ver"
        /**
         * When the stored trigger-ver differs from this value, setupServer and setupClient
         * reinstall the triggers on their fast path without clearing the queue or the cursors.
         */
        private const val TRIGGERS_VERSION = "3"

        /**
         * The optional where is SQL with "@" as the row alias. It becomes NEW or OLD in the
         * triggers, x in the backfill, and the table name in the reset delete of applyPull.
         */
        private fun s(table: String, vararg pk: String, where: String? = null) =
            Spec(table, pk.toList(), where)

        /**
         * Only settings rows with these keys are replicated. They are embedded as quoted literals
         * in the where clause of the settings spec below.
         */
        val SETTING_KEYS = listOf(
            "store-name", "store-address", "store-phone", "receipt-footer", "receipt-footer-code",
            "ppn-persen", "ppn-tipe", "loyalty-enabled", "loyalty-earn-per",
            "jenis-usaha", "cash-cat-in", "cash-cat-out", "cash-deposit-account",
            "owner-wa", "owner-wa-auto",
        )

        /** Tabel MASTER — direplikasi server→client. */
        val MASTER: List<Spec> = listOf(
            s("products", "id"), s("product_variants", "id"), s("stocks", "sku"),
            s("categories", "id"), s("units", "id"), s("teams", "id"),
            s("price_groups", "sku", "teamId"), s("customers", "id"),
            s("discounts", "id"), s("discount_skus", "id"), s("discount_groups", "discountId", "teamId"),
            s("discount_values", "id"), s("discount_items", "id"), s("users", "id"),
            s("payment_methods", "id"), s("vouchers", "id"), s("accounts", "id"),
            s("settings", "key", where = "@.`key` IN (${SETTING_KEYS.joinToString(",") { "'$it'" }})"),
        )

        /** Tabel TRANSAKSI — dikirim client→server. */
        val TX: List<Spec> = listOf(
            s("customers", "id"),
            s("orders", "id"), s("order_items", "id"), s("order_payments", "id"),
            s("stock_movements", "id"), s("returns", "id"), s("return_items", "id"),
            s("receivable_payments", "id"), s("customer_ledgers", "id"),
            s("cash_movements", "id"), s("shifts", "id"),
        )

        /**
         * Lookups by table name. collect uses the keys as the table filter and the values for the
         * primary key of each row it reads. customers appears in both lists.
         */
        internal val TX_BY: Map<String, Spec> = TX.associateBy { it.table }
        private val MASTER_BY: Map<String, Spec> = MASTER.associateBy { it.table }
    }

    /**
     * Change.row is null for a row that no longer exists, and applyPull treats that as a delete.
     * Batch.cursor is the highest seq covered by the batch.
     */
    data class Spec(val table: String, val pk: List<String>, val where: String? = null)
    data class Change(val table: String, val key: String, val row: JSONObject?)
    data class Batch(val changes: List<Change>, val cursor: Long)

    /** Penolakan ledger online (poin/saldo pelanggan tidak cukup). */
    class LedgerRejected(msg: String) : RuntimeException(msg)

    /**
     * The database is fetched from Room's open helper on each access. tx and txv run a block
     * inside runInTransaction, so an exception thrown in the block rolls back every statement in
     * it.
     */
    private val sdb: SupportSQLiteDatabase get() = db.openHelper.writableDatabase
    private fun tx(block: () -> Unit) = db.runInTransaction(Runnable { block() })
    private fun <T> txv(block: () -> T): T = db.runInTransaction(Callable { block() })

    /**
     * AUTOINCREMENT keeps seq values from being reused after queue entries are deleted, so the
     * cursors only move forward. While kn_sync_mute holds any row, every kn_ trigger stays silent.
     */
    fun ensureTables() {
        sdb.execSQL("CREATE TABLE IF NOT EXISTS kn_change_log (seq INTEGER PRIMARY KEY AUTOINCREMENT, tbl TEXT NOT NULL, pk TEXT NOT NULL)")
        sdb.execSQL("CREATE TABLE IF NOT EXISTS kn_sync_mute (x INTEGER)")
        sdb.execSQL("CREATE TABLE IF NOT EXISTS kn_meta (k TEXT NOT NULL PRIMARY KEY, v TEXT)")
    }

    /**
     * Returns null both when the key is absent and when its stored value is null.
     */
    fun meta(k: String): String? =
        sdb.query("SELECT v FROM kn_meta WHERE k = ?", arrayOf(k)).use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * Passing null deletes the key instead of storing a NULL value.
     */
    fun setMeta(k: String, v: String?) {
        if (v == null) sdb.execSQL("DELETE FROM kn_meta WHERE k = ?", arrayOf(k))
        else sdb.execSQL("INSERT OR REPLACE INTO kn_meta(k, v) VALUES(?, ?)", arrayOf(k, v))
    }

    private fun triggerExists(name: String): Boolean =
        sdb.query("SELECT 1 FROM sqlite_master WHERE type = 'trigger' AND name = ?", arrayOf(name)).use { it.moveToFirst() }

    /**
     * For price_groups with alias NEW this yields NEW.`sku` || char(31) || NEW.`teamId`.
     */
    private fun pkExpr(spec: Spec, alias: String): String =
        spec.pk.joinToString(" || char(31) || ") { "$alias.`$it`" }

    /**
     * The LIKE escape makes the underscore literal, so only triggers whose names start with "kn_"
     * are dropped. Names are collected and the cursor closed before any DROP runs.
     */
    private fun dropTriggers() {
        val names = ArrayList<String>()
        sdb.query("SELECT name FROM sqlite_master WHERE type = 'trigger' AND name LIKE 'kn\\_%' ESCAPE '\\'").use { c ->
            while (c.moveToNext()) names.add(c.getString(0))
        }
        names.forEach { sdb.execSQL("DROP TRIGGER IF EXISTS `$it`") }
    }

    /**
     * Dropping everything first means switching between the MASTER and TX sets never leaves
     * triggers from the other set in place. Each table gets an insert, an update and a delete
     * trigger; the delete trigger reads OLD.
     */
    private fun installTriggers(specs: List<Spec>) {
        dropTriggers()
        for (spec in specs) for ((verb, ref) in listOf("INSERT" to "NEW", "UPDATE" to "NEW", "DELETE" to "OLD")) {
            // For settings on update this gives: NOT EXISTS (SELECT 1 FROM kn_sync_mute) AND
            // NEW.`key` IN ('store-name',...).
            val cond = buildString {
                append("NOT EXISTS (SELECT 1 FROM kn_sync_mute)")
                if (spec.where != null) append(" AND ").append(spec.where.replace("@", ref))
            }
            sdb.execSQL("CREATE TRIGGER IF NOT EXISTS kn_${spec.table}_${verb.lowercase()} AFTER $verb ON `${spec.table}` WHEN $cond BEGIN INSERT INTO kn_change_log(tbl, pk) VALUES('${spec.table}', ${pkExpr(spec, ref)}); END")
        }
    }

    /** Prasyarat server — pasang trigger MASTER + backfill antrean sekali. */
    fun setupServer() {
        ensureTables()
        // Fast path for a server that is already set up. The queue is compacted to one entry per
        // (tbl, pk), which is all that groups reads anyway. The epoch is kept, so client cursors
        // stay valid.
        if (meta(MODE) == "server" && meta(EPOCH) != null && triggerExists("kn_products_insert")) {
            // Rapatkan antrean: sisakan entri terakhir per (tbl, pk).
            sdb.execSQL("DELETE FROM kn_change_log WHERE seq NOT IN (SELECT MAX(seq) FROM kn_change_log GROUP BY tbl, pk)")
            if (meta(TRIGGER_VER) != TRIGGERS_VERSION) tx { installTriggers(MASTER); setMeta(TRIGGER_VER, TRIGGERS_VERSION) }
            return
        }
        // Full setup: it clears the queue and queues one entry for every existing master row that
        // passes its where filter. It then issues a fresh random epoch, all in one transaction.
        tx {
            setMeta(TRIGGER_VER, TRIGGERS_VERSION)
            installTriggers(MASTER)
            sdb.execSQL("DELETE FROM kn_change_log")
            for (spec in MASTER) {
                val where = if (spec.where == null) "" else " WHERE " + spec.where.replace("@", "x")
                sdb.execSQL("INSERT INTO kn_change_log(tbl, pk) SELECT '${spec.table}', ${pkExpr(spec, "x")} FROM `${spec.table}` AS x$where")
            }
            setMeta(EPOCH, UUID.randomUUID().toString())
            setMeta(MODE, "server")
        }
    }

    /** Bangun ulang antrean server dengan epoch baru sehingga SEMUA master terkirim lagi.
     *  Tidak menyentuh data bisnis lokal. */
    fun resyncAll() {
        // Clearing MODE makes setupServer skip its fast path and rebuild the queue under a new
        // epoch.
        ensureTables()
        setMeta(MODE, null)
        setupServer()
    }

    /** Prasyarat client — pasang trigger TX + reset sinkronisasi. */
    fun setupClient() {
        ensureTables()
        // The fast path keeps the queue and the cursors and only refreshes outdated triggers.
        if (meta(MODE) == "client" && triggerExists("kn_orders_insert")) {
            if (meta(TRIGGER_VER) != TRIGGERS_VERSION) tx { installTriggers(TX); setMeta(TRIGGER_VER, TRIGGERS_VERSION) }
            return
        }
        // Full client setup empties the queue and forgets the epoch and every cursor. Rows changed
        // before the triggers existed are never queued.
        tx {
            installTriggers(TX)
            sdb.execSQL("DELETE FROM kn_change_log")
            for (k in listOf(EPOCH, PUSHED, PULL_CURSOR, PULL_EPOCH)) setMeta(k, null)
            setMeta(MODE, "client")
            setMeta(TRIGGER_VER, TRIGGERS_VERSION)
        }
    }

    /** Lepas alat jaringan: trigger + antrean + meta dibersihkan. */
    fun teardown() {
        // Removes every kn_ trigger, the whole queue and all sync keys in kn_meta. Device codes
        // and device names are kept.
        ensureTables()
        tx {
            dropTriggers()
            sdb.execSQL("DELETE FROM kn_change_log")
            for (k in listOf(MODE, EPOCH, PUSHED, PULL_CURSOR, PULL_EPOCH, TRIGGER_VER)) setMeta(k, null)
        }
    }

    /**
     * Returns an empty string when no epoch is stored, such as on a client or before setupServer.
     */
    fun epoch(): String = meta(EPOCH) ?: ""

    // ── Baca baris sebagai JSON ───────────────────────────────────────────

    private val columnCache = ConcurrentHashMap<String, List<String>>()

    private fun columns(table: String): List<String> = columnCache.getOrPut(table) {
        val list = ArrayList<String>()
        sdb.query("PRAGMA table_info(`$table`)").use { c ->
            val idx = c.getColumnIndex("name")
            while (c.moveToNext()) list.add(c.getString(idx))
        }
        list
    }

    /** Kunci tersimpan → nilai komposit PK, sejajar definisi `spec.pk`. */
    private fun splitKey(key: String): List<String> = key.split(SEP)
    /**
     * Placeholders follow spec.pk order, which matches the order of the parts returned by
     * splitKey.
     */
    private fun whereKey(spec: Spec) = spec.pk.joinToString(" AND ") { "`$it` = ?" }

    /**
     * INTEGER values become Long and FLOAT values become Double. BLOB columns match no branch and
     * are left out of the object.
     */
    private fun cursorRow(c: Cursor): JSONObject {
        val o = JSONObject()
        for (i in 0 until c.columnCount) {
            val name = c.getColumnName(i)
            when (c.getType(i)) {
                Cursor.FIELD_TYPE_NULL -> o.put(name, JSONObject.NULL)
                Cursor.FIELD_TYPE_INTEGER -> o.put(name, c.getLong(i))
                Cursor.FIELD_TYPE_FLOAT -> o.put(name, c.getDouble(i))
                Cursor.FIELD_TYPE_STRING -> o.put(name, c.getString(i))
            }
        }
        return o
    }

    /** Ambil baris by PK. `key` bisa komposit (lihat pkExpr); jumlah bagiannya harus
     *  sama dengan `spec.pk`, kalau tidak null. */
    private fun readRow(spec: Spec, key: String): JSONObject? {
        // Also returns null when the row has since been deleted, so the Change built from it
        // carries a delete.
        val keys = splitKey(key); if (keys.size != spec.pk.size) return null
        sdb.query("SELECT * FROM `${spec.table}` WHERE ${whereKey(spec)} LIMIT 1", keys.toTypedArray()).use {
            return if (it.moveToFirst()) cursorRow(it) else null
        }
    }

    /**
     * JSONObject.NULL maps to SQL NULL and Boolean maps to 1 or 0. Every other value is passed
     * through as it is.
     */
    private fun jsonValue(v: Any?): Any? = when {
        v == null || v === JSONObject.NULL -> null
        v is Boolean -> if (v) 1L else 0L
        else -> v
    }

    /** Upsert sebuah objek baris JSON ke tabel (hanya kolom yang ada).
     *  UPDATE dulu: REPLACE menghapus baris lama, dan ON DELETE CASCADE ikut menghapus anak-anaknya. */
    internal fun upsert(table: String, row: JSONObject) {
        // Only keys that are also table columns are written, and other JSON keys are ignored. A
        // row with no matching keys writes nothing.
        val cols = columns(table).filter { row.has(it) }
        if (cols.isEmpty()) return
        val values = cols.map { jsonValue(row.opt(it)) }
        // The primary key comes from the MASTER spec, or else from the TX spec. getValue throws
        // for a table in neither list.
        val pk = (MASTER_BY[table] ?: TX_BY.getValue(table)).pk
        // With cols [id, name] and pk [id], this runs UPDATE `t` SET `id` = ?, `name` = ? WHERE
        // `id` = ? with the arguments values plus the pk values.
        sdb.execSQL("UPDATE `$table` SET ${cols.joinToString(",") { "`$it` = ?" }} WHERE ${pk.joinToString(" AND ") { "`$it` = ?" }}",
            (values + pk.map { jsonValue(row.opt(it)) }).toTypedArray())
        // changes() counts rows touched by the last statement on this connection, so a value above
        // zero means the row already existed.
        if (sdb.query("SELECT changes()").use { it.moveToFirst() && it.getInt(0) > 0 }) return
        // Reached only when no row had this primary key. OR REPLACE then settles a clash on any
        // other unique constraint by removing the clashing row.
        val sql = "INSERT OR REPLACE INTO `$table` (${cols.joinToString(",") { "`$it`" }}) " +
            "VALUES (${cols.joinToString(",") { "?" }})"
        sdb.execSQL(sql, values.toTypedArray())
    }

    private fun deleteRow(spec: Spec, key: String) {
        // A key whose part count differs from spec.pk is ignored without an error.
        val keys = splitKey(key); if (keys.size != spec.pk.size) return
        sdb.execSQL("DELETE FROM `${spec.table}` WHERE ${whereKey(spec)}", keys.toTypedArray())
    }

    private fun exists(table: String, col: String, value: Any?): Boolean =
        sdb.query("SELECT 1 FROM `$table` WHERE `$col` = ? LIMIT 1", arrayOf(value)).use { it.moveToFirst() }

    // ── Pull: baca induk (MASTER) setelah cursor ──────────────────────────

    /** Ambil perubahan yang sudah dilacak. Kolaps ke entri terakhir per (tbl,pk). */
    private fun groups(since: Long, tables: Collection<String>, limit: Int): List<Pair<Pair<String, String>, Long>> {
        // Table names are inlined as literals. Say the log holds seq 5 (products, a), 7 (products,
        // b) and 9 (products, a), with since 4. The result is then (products, b, 7) and (products,
        // a, 9), ordered by their highest seq and capped by limit.
        val inList = tables.joinToString(",") { "'$it'" }
        val out = ArrayList<Pair<Pair<String, String>, Long>>()
        sdb.query(
            "SELECT tbl, pk, MAX(seq) AS m FROM kn_change_log WHERE seq > ? AND tbl IN ($inList) " +
                "GROUP BY tbl, pk ORDER BY m LIMIT ?",
            arrayOf(since, limit),
        ).use { c -> while (c.moveToNext()) out.add((c.getString(0) to c.getString(1)) to c.getLong(2)) }
        return out
    }

    /**
     * Reads each row as it is now, not as it was when the change was logged. The cursor is the
     * highest seq of the last group; since groups are in seq order, it is the batch maximum.
     */
    private fun collect(since: Long, specs: Map<String, Spec>, limit: Int): Batch? {
        val groups = groups(since, specs.keys, limit)
        if (groups.isEmpty()) return null
        val changes = groups.map { (key, _) ->
            val spec = specs.getValue(key.first)
            Change(key.first, key.second, readRow(spec, key.second))
        }
        return Batch(changes, groups.last().second)
    }

    fun toJson(changes: List<Change>): JSONArray {
        val a = JSONArray()
        // Each item has the shape {t: table, k: key, r: row}, where r is JSON null for a deletion.
        for (c in changes) a.put(JSONObject().put("t", c.table).put("k", c.key).put("r", c.row ?: JSONObject.NULL))
        return a
    }

    fun fromJson(arr: JSONArray?): List<Change> {
        if (arr == null) return emptyList()
        // Array entries that are not objects are skipped. A missing t or k becomes an empty
        // string, and a missing r becomes a null row, which is a delete.
        return (0 until arr.length()).mapNotNull {
            val o = arr.optJSONObject(it) ?: return@mapNotNull null
            Change(o.optString("t"), o.optString("k"), o.optJSONObject("r"))
        }
    }

    /**
     * Grouping and row reads share one transaction. When nothing is queued, the batch is empty and
     * keeps the caller's cursor.
     */
    fun pullBatch(since: Long, limit: Int = 800): Batch = txv { collect(since, MASTER_BY, limit) ?: Batch(emptyList(), since) }

    // ── Push: prosedur bisnis — INDUK saja (server) ───────────────────────

    /** Terapkan push dari HP klien; baris `customers` diterapkan lebih dulu. */
    fun applyPush(changes: List<Change>, now: String) {
        // customers rows sort first so that ledger rows later in the same push find their
        // customer. The sort is stable, so all other rows keep their sent order.
        val ordered = changes.sortedBy { if (it.table == "customers") 0 else 1 }
        tx { for (c in ordered) {
            // Null rows are skipped, so a push never deletes anything on the server. Tables
            // outside TX are ignored.
            val row = c.row ?: continue
            if (!TX_BY.containsKey(c.table)) continue
            when (c.table) {
                "customers" -> serverCustomer(row)
                "stock_movements" -> serverMovement(row, now)
                "customer_ledgers" -> serverLedger(row, now, validate = false)
                "orders" -> serverOrder(row, now)
                "shifts" -> upsert("shifts", row.put("synced_at", now))
                else -> upsert(c.table, row)
            }
        } }
    }

    /** Materialisasi pelanggan dari push: pelanggan yang sudah ada hanya diperbarui
     *  kolom profilnya; pelanggan baru dihitung poin & saldonya dari ledger. */
    internal fun serverCustomer(row: JSONObject) {
        // A new customer's points and saldo come from ledger rows already stored on the server.
        // Ledger rows later in the same push are then added by serverLedger. For an existing
        // customer, the pushed balances are ignored and only profile columns change.
        val id = row.optString("id").takeIf { it.isNotBlank() } ?: return
        if (!exists("customers", "id", id))
            upsert("customers", row.put("points", sumLedger(id, "POIN")).put("saldo", sumLedger(id, "SALDO")).put("dirty", 0))
        else sdb.execSQL(
            "UPDATE customers SET name = ?, phone = ?, email = ?, teamId = ?, " +
                "updatedAt = ?, deletedAt = ? WHERE id = ?",
            arrayOf(row.optString("name"), jsonValue(row.opt("phone")), jsonValue(row.opt("email")),
                jsonValue(row.opt("teamId")), row.optString("updatedAt"), jsonValue(row.opt("deletedAt")), id),
        )
    }

    /**
     * Returns 0 when the customer has no ledger rows of that kind.
     */
    private fun sumLedger(customerId: String, kind: String): Long =
        sdb.query("SELECT COALESCE(SUM(amount), 0) FROM customer_ledgers WHERE customerId = ? AND kind = ?", arrayOf(customerId, kind))
            .use { if (it.moveToFirst()) it.getLong(0) else 0L }

    /** Mutasi stok dari HP klien: set-once per id + terapkan selisih ke baseQty. */
    internal fun serverMovement(row: JSONObject, now: String) {
        val id = row.optString("id").takeIf { it.isNotBlank() } ?: return
        // An id that is already stored is skipped entirely, so a repeated push never applies its
        // delta twice.
        if (exists("stock_movements", "id", id)) return
        sdb.query("SELECT p.id, p.baseQty, p.trackStock FROM products p JOIN stocks s ON s.productId = p.id WHERE s.sku = ? LIMIT 1",
            arrayOf(row.optString("sku"))).use {
            if (it.moveToFirst()) {
                // Example: with qtyIn 5 and qtyOut 2 the delta is +3. It is added to baseQty only
                // when trackStock is 1. stockBefore records baseQty as it was before this
                // movement.
                val productId = it.getString(0); val before = it.getDouble(1); val track = it.getInt(2) == 1
                val delta = row.optDouble("qtyIn", 0.0) - row.optDouble("qtyOut", 0.0)
                if (track && delta != 0.0)
                    sdb.execSQL("UPDATE products SET baseQty = baseQty + ?, updatedAt = ? WHERE id = ?", arrayOf(delta, now, productId))
                row.put("productId", productId).put("stockBefore", before)
            }
        }
        // If the sku matches no product, the movement is stored as sent, with no stock change.
        upsert("stock_movements", row.put("syncedAt", now))
    }

    /** Saldo/poin dari HP klien: set-once + terapkan delta; bila `validate`, tolak hasil negatif. */
    internal fun serverLedger(row: JSONObject, now: String, validate: Boolean): String? {
        val id = row.optString("id").takeIf { it.isNotBlank() } ?: return null
        // Set-once like movements: a ledger id that is already stored changes nothing and returns
        // null.
        if (exists("customer_ledgers", "id", id)) return null
        val customerId = row.optString("customerId"); val kind = row.optString("kind")
        // Kind POIN adjusts the points column, and any other kind adjusts saldo.
        val col = if (row.optString("kind") == "POIN") "points" else "saldo"
        val delta = row.optLong("amount")
        val cur = sdb.query("SELECT $col FROM customers WHERE id = ?", arrayOf(customerId)).use {
            if (it.moveToFirst()) it.getLong(0) else null
        }
        // For an unknown customer, no balance changes and balanceAfter is not set, but the ledger
        // row is still stored.
        if (cur != null) {
            val after = cur + delta
            // Example: with cur 100 and delta -150, validation returns a message and writes
            // nothing. Without validate, the balance would go to -50.
            if (validate && delta < 0 && after < 0)
                return if (kind == "POIN") "Poin pelanggan tidak cukup. Sisa poin $cur"
                else "Saldo pelanggan tidak cukup. Sisa saldo Rp${"%,d".format(cur).replace(',', '.')}"
            sdb.execSQL("UPDATE customers SET $col = ?, updatedAt = ? WHERE id = ?", arrayOf(after, now, customerId))
            row.put("balanceAfter", after)
        }
        upsert("customer_ledgers", row)
        return null
    }

    /** Order dari HP klien; voucher dihitung terpakai hanya saat order pertama kali masuk. */
    internal fun serverOrder(row: JSONObject, now: String) {
        // The check must happen before the upsert, because afterwards the row always exists. The
        // voucher counts as used once, and only if it has a non-blank code and a positive
        // voucherTotal.
        val isNew = !exists("orders", "id", row.optString("id"))
        upsert("orders", row.put("syncedAt", now))
        if (isNew) {
            val code = row.opt("voucherCode")
            if (code is String && code.isNotBlank() && row.optLong("voucherTotal") > 0L)
                sdb.execSQL("UPDATE vouchers SET used = used + 1, updatedAt = ? WHERE code = ?", arrayOf(now, code))
        }
    }

    /** Terapkan ledger secara online dalam satu transaksi; pesan penolakan, atau null bila berhasil. */
    fun applyLedgerOnline(rows: List<JSONObject>, now: String): String? = try {
        // The first rejection throws, which rolls back every row of this call, including the ones
        // already applied.
        tx { for (r in rows) serverLedger(r, now, true)?.let { throw LedgerRejected(it) } }
        null
    } catch (e: LedgerRejected) {
        e.message
    }

    /**
     * Returns (points, saldo), or null when no customer has this id.
     */
    fun customerBalance(id: String): Pair<Long, Long>? =
        sdb.query("SELECT points, saldo FROM customers WHERE id = ?", arrayOf(id))
            .use { if (it.moveToFirst()) it.getLong(0) to it.getLong(1) else null }

    /** Kode pendek perangkat (K02, K03, …), dibuat sekali per deviceId. */
    fun deviceCodeFor(deviceId: String): String = txv {
        // Counts only "dev:%" keys, which do not match "devname:" keys. The first device gets K02
        // (0 + 2) and the next K03; a device that already has a code gets the same one back.
        val k = "dev:$deviceId"
        meta(k) ?: run {
            val count = sdb.query("SELECT COUNT(*) FROM kn_meta WHERE k LIKE 'dev:%'").use { if (it.moveToFirst()) it.getInt(0) else 0 }
            val code = "K%02d".format(count + 2)
            setMeta(k, code)
            code
        }
    }

    /** Bundel order: baris order + semua anak. null = tak ada. */
    fun orderBundle(invoiceNo: String): JSONObject? {
        // Matching ignores case and surrounding spaces because both sides are uppercased and the
        // input is trimmed.
        val order = sdb.query("SELECT * FROM orders WHERE UPPER(invoiceNo) = ? LIMIT 1", arrayOf(invoiceNo.trim().uppercase()))
            .use { if (it.moveToFirst()) cursorRow(it) else null } ?: return null
        val orderId = order.optString("id")
        fun rows(sql: String, v: String): JSONArray {
            val arr = JSONArray()
            sdb.query(sql, arrayOf(v)).use { c -> while (c.moveToNext()) arr.put(cursorRow(c)) }
            return arr
        }
        return JSONObject().put("order", order)
            .put("items", rows("SELECT * FROM order_items WHERE orderId = ?", orderId))
            .put("payments", rows("SELECT * FROM order_payments WHERE orderId = ?", orderId))
            .put("returns", rows("SELECT * FROM returns WHERE orderId = ?", orderId))
            .put("returnItems", rows("SELECT * FROM return_items WHERE orderId = ?", orderId))
    }

    /** Simpan bundel order dari server: order dulu lalu anak-anaknya, selama trigger dimute. */
    fun importOrderBundle(b: JSONObject) = tx {
        // The mute row stops the triggers from queueing these rows for push. The order is written
        // before its children, and the mute row is removed in the same transaction.
        sdb.execSQL("INSERT INTO kn_sync_mute(x) VALUES (1)")
        b.optJSONObject("order")?.let { upsert("orders", it) }
        for ((k, t) in listOf("items" to "order_items", "payments" to "order_payments",
            "returns" to "returns", "returnItems" to "return_items")) {
            val arr = b.optJSONArray(k) ?: continue
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { upsert(t, it) }
        }
        sdb.execSQL("DELETE FROM kn_sync_mute")
    }

    /** Catat nama perangkat; hanya ditulis bila berubah. */
    fun rememberDeviceName(deviceId: String, name: String) {
        // Blank ids or names are ignored, and an unchanged name is not rewritten.
        if (deviceId.isBlank() || name.isBlank()) return
        if (meta("devname:$deviceId") != name) setMeta("devname:$deviceId", name)
    }

    /** Peta deviceId -> tampilan: kode perangkat dan nama yang tercatat
     *  (lihat [rememberDeviceName]) digabung dengan " · ". */
    fun deviceLabels(): Map<String, String> {
        // With dev:A = K02 and devname:A = Kasir 1, device A maps to "K02 · Kasir 1". A device
        // that has only a name maps to the name alone.
        ensureTables()
        val codes = HashMap<String, String>(); val names = HashMap<String, String>()
        sdb.query("SELECT k, v FROM kn_meta WHERE k LIKE 'dev:%' OR k LIKE 'devname:%'").use { c ->
            while (c.moveToNext()) {
                val k = c.getString(0); val v = c.getString(1) ?: continue
                if (k.startsWith("devname:")) names[k.removePrefix("devname:")] = v
                else codes[k.removePrefix("dev:")] = v
            }
        }
        return (codes.keys + names.keys).associateWith { id ->
            listOfNotNull(codes[id], names[id]).joinToString(" · ")
        }
    }

    // ── Push: transaksi — KLIEN ───────────────────────────────────────────

    /** Ambil batch TX yang belum terkirim sejak cursor kn_meta "pushed". */
    fun pushBatch(limit: Int = 300): Batch? { val since = meta(PUSHED)?.toLongOrNull() ?: 0L; return collect(since, TX_BY, limit) }
    /**
     * Stores the cursor and drops queue entries up to it. Rows edited after the batch was read
     * have higher seq values and stay queued.
     */
    fun markPushed(cursor: Long) = tx { setMeta(PUSHED, cursor.toString()); sdb.execSQL("DELETE FROM kn_change_log WHERE seq <= ?", arrayOf(cursor)) }

    /** Jumlah entitas berbeda yang masih mengantre (bukan jumlah baris mentah). */
    fun pendingCount(): Int {
        // Three edits to one order count as one, because entries are counted by distinct table and
        // key.
        val since = meta(PUSHED)?.toLongOrNull() ?: 0L
        sdb.query("SELECT COUNT(DISTINCT tbl || char(31) || pk) FROM kn_change_log WHERE seq > ?", arrayOf(since)).use { c ->
            if (c.moveToFirst()) return c.getInt(0)
        }
        return 0
    }

    // ── Pull: prosedur bisnis — KLIEN (replikasi) ─────────────────────────

    fun pullCursor(): Long = meta(PULL_CURSOR)?.toLongOrNull() ?: 0L
    fun pullEpoch(): String? = meta(PULL_EPOCH)

    /** Terapkan batch master dari server ke lokal selama trigger dimute.
     *  `reset` = kosongkan master dulu lalu isi ulang (replika penuh).
     *  Epoch & cursor disimpan sesudah data masuk. Mengembalikan nama gambar yang belum ada. */
    fun applyPull(changes: List<Change>, reset: Boolean, epoch: String, cursor: Long, imageDir: File): Set<String> {
        // missing collects image file names not found in imageDir. skus collects every stocks key
        // touched in the batch, deletions included.
        val missing = HashSet<String>(); val skus = HashSet<String>()
        tx {
            sdb.execSQL("INSERT INTO kn_sync_mute(x) VALUES (1)")
            // On reset every master table is emptied. settings loses only the replicated keys,
            // because "@" becomes `settings`.
            if (reset) for (spec in MASTER) sdb.execSQL("DELETE FROM `${spec.table}`${if (spec.where == null) "" else " WHERE " + spec.where.replace("@", "`${spec.table}`")}")
            for (c in changes) {
                // Changes for tables outside MASTER are skipped.
                val spec = MASTER_BY[c.table] ?: continue
                val row = c.row
                if (row == null) {
                    deleteRow(spec, c.key)
                } else {
                    // Only the file name of the server path is kept. For example "/srv/img/a.jpg"
                    // becomes imageDir/a.jpg, and "a.jpg" is returned if that file is absent.
                    if (c.table == "products" || c.table == "stocks") {
                        val ref = row.opt("image") as? String
                        if (!ref.isNullOrBlank()) {
                            val name = File(ref).name
                            val file = File(imageDir, name)
                            row.put("image", file.absolutePath)    // path lokal
                            if (!file.exists()) missing.add(name)
                        }
                    }
                    upsert(c.table, row)
                }
                if (c.table == "stocks") skus.add(c.key)
            }
            sdb.execSQL("DELETE FROM kn_sync_mute")
            // Segarkan indeks pencarian product_fts.
            if (reset) {
                sdb.execSQL("DELETE FROM product_fts")
                sdb.execSQL("INSERT INTO product_fts(sku, searchText) SELECT sku, searchText FROM stocks WHERE deletedAt IS NULL")
            } else {
                skus.forEach { sku ->
                    sdb.execSQL("DELETE FROM product_fts WHERE sku = ?", arrayOf(sku))
                    sdb.execSQL("INSERT INTO product_fts(sku, searchText) SELECT sku, searchText FROM stocks WHERE sku = ? AND deletedAt IS NULL", arrayOf(sku))
                }
            }
            // The epoch and cursor are written in the same transaction as the data. If anything
            // fails, the old cursor stays and the batch can be applied again.
            setMeta(PULL_EPOCH, epoch)
            setMeta(PULL_CURSOR, cursor.toString())
        }
        return missing
    }
}

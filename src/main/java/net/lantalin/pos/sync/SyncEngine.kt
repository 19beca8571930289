/*
 * Runs LAN sync for a POS device acting as server, client or standalone. boot reads the stored
 * role on a background scope and either prepares the server store and starts SyncService, or
 * starts the client loop. prepareServer and becomeStandalone switch roles on demand. As a client,
 * a loop runs one cycle every interval under a shared mutex: setup, hello handshake, push every
 * pending batch, then pull pages and their images, reporting link status to SyncHub. Gate is
 * installed into the repository while a client, so balance-affecting operations push first under
 * the same mutex and then call the server directly.
 */
package net.lantalin.pos.sync

import android.content.Context
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.repo.PosRepository
import org.json.JSONArray
import org.json.JSONObject

/**
 * Orkestrasi sinkron LAN, non-UI. Satu objek untuk dua peran:
 *  - [prepareServer]/[becomeStandalone] mengganti peran perangkat;
 *  - [boot] membaca peran tersimpan dan menyalakan server atau klien sesuai kebutuhan.
 */
object SyncEngine {

    /**
     * Wait between client cycles, counted from the end of one cycle because the delay follows
     * syncOnce; a 3-second cycle gives roughly a 13-second period.
     */
    private const val INTERVAL_MS = 10_000L

    /**
     * SupervisorJob keeps one failing child, such as a boot or kick coroutine, from cancelling the
     * scope and with it the client loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises cycles with Gate's pre-pushes so a pending batch is not pushed twice at once.
     * Mutex is not reentrant, so code already holding it calls pushAll directly, never syncOnce.
     */
    private val mutex = Mutex()

    /**
     * Set by startClient; until then syncOnce returns false and Gate operations throw.
     */
    @Volatile private var repoRef: PosRepository? = null
    @Volatile private var appCtx: Context? = null
    /**
     * Lets startClient skip starting a second loop and lets stopClient cancel the running one.
     */
    private var clientJob: Job? = null

    // ── Boot ─────────────────────────────────────────────────────────────────

    fun boot(context: Context, repo: PosRepository) {
        val ctx = context.applicationContext
        // Returns at once; reading the role and starting the role's work happen on the IO scope.
        scope.launch {
            val settings = SyncSettings(repo)
            val role = settings.role()
            SyncHub.setRole(role)
            when (role) {
                SyncRole.SERVER -> {
                    // A setupServer failure is swallowed so the service still starts.
                    runCatching { repo.syncStore.setupServer() }
                    SyncService.start(ctx)
                }
                SyncRole.CLIENT -> startClient(ctx, repo)
                SyncRole.STANDALONE -> Unit
            }
        }
    }

    // ── Server ───────────────────────────────────────────────────────────────

    suspend fun prepareServer(repo: PosRepository) = withContext(Dispatchers.IO) {
        // The store is prepared before the role is published, so an exception leaves the published
        // role unchanged.
        repo.syncStore.setupServer()
        stopClient(repo)
        SyncHub.setRole(SyncRole.SERVER)
    }

    suspend fun becomeStandalone(repo: PosRepository) = withContext(Dispatchers.IO) {
        // The loop and gate are removed before the store is torn down.
        stopClient(repo)
        repo.syncStore.teardown()
        SyncHub.setRole(SyncRole.STANDALONE)
    }

    // ── Client ───────────────────────────────────────────────────────────────

    fun startClient(context: Context, repo: PosRepository) {
        appCtx = context.applicationContext
        repoRef = repo
        // Runs on every call, even with a loop already active, so the latest repository gets the
        // gate.
        repo.remote = Gate
        SyncHub.setRole(SyncRole.CLIENT)
        // A repeat call only refreshes the references and role; it never starts a second loop.
        if (clientJob?.isActive == true) return
        clientJob = scope.launch {
            while (isActive) {
                syncOnce()
                delay(INTERVAL_MS)
            }
        }
    }

    /**
     * Defaults to the repository registered by the last startClient.
     */
    fun stopClient(repo: PosRepository? = repoRef) {
        clientJob?.cancel(); clientJob = null
        repo?.remote = null
        // Resets link status to defaults, so the connected flag and any error disappear.
        SyncHub.setLink(SyncHub.LinkStatus())
    }

    /** Cek koneksi ke server. */
    suspend fun heartbeat(context: Context, repo: PosRepository): Boolean = withContext(Dispatchers.IO) {
        // Without a client config this answers false with no network call.
        val cfg = SyncSettings(repo).clientConfig() ?: return@withContext false
        hello(context, repo, cfg)
    }

    /** Satu siklus sinkron (push → pull). Aman terhadap pemanggilan ganda. */
    suspend fun syncOnce(): Boolean {
        val ctx = appCtx ?: return false
        val repo = repoRef ?: return false
        // Concurrent callers such as the loop and kick queue on the lock rather than skipping, so
        // the second caller runs a full extra cycle.
        return withContext(Dispatchers.IO) { mutex.withLock { cycle(ctx, repo) } }
    }

    // ── Inti sinkron ─────────────────────────────────────────────────────────

    private suspend fun cycle(ctx: Context, repo: PosRepository): Boolean {
        // No client config: returns false and leaves link status untouched.
        val cfg = SyncSettings(repo).clientConfig() ?: return false
        val store = repo.syncStore
        try {
            store.setupClient()
        } catch (e: Exception) {
            SyncHub.updateLink { it.copy(error = "Gagal menyiapkan sinkron: ${e.message}") }
            return false
        }
        if (!hello(ctx, repo, cfg)) {
            // hello already set connected and error; only the pending count is refreshed, keeping
            // the old count if counting throws.
            SyncHub.updateLink { it.copy(pending = runCatching { store.pendingCount() }.getOrDefault(it.pending)) }
            return false
        }

        // syncing is set only after a good handshake and is cleared on both the success and the
        // failure path.
        SyncHub.updateLink { it.copy(syncing = true) }
        try {
            pushAll(repo, cfg)
            pullAll(ctx, repo, cfg)
            SyncHub.updateLink {
                it.copy(
                    connected = true, error = null, lastSyncAt = System.currentTimeMillis(),
                    pending = store.pendingCount(), syncing = false, progress = null,
                )
            }
            return true
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Fallback text for exceptions that carry no message.
            val msg = e.message ?: "Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka."
            SyncHub.updateLink {
                it.copy(error = msg, pending = runCatching { store.pendingCount() }.getOrDefault(it.pending), syncing = false, progress = null)
            }
            return false
        }
    }

    /** Hello → catat kode perangkat dari server, nyalakan "terhubung". */
    private suspend fun hello(ctx: Context, repo: PosRepository, cfg: ClientConfig): Boolean {
        val dev = repo.device()
        // Ok stores the server-assigned device code and marks the link connected; Fail records the
        // server's message and clears connected.
        return when (val r = SyncClient.hello(cfg.url, cfg.token, dev.id, NetUtil.deviceName(), NetUtil.appVersion(ctx), 25)) {
            is HelloResult.Ok -> {
                repo.setDeviceCode(r.info.deviceCode)
                SyncHub.updateLink { it.copy(connected = true, lastOkAt = System.currentTimeMillis(), error = null) }
                true
            }
            is HelloResult.Fail -> {
                SyncHub.updateLink { it.copy(connected = false, error = r.message) }
                false
            }
        }
    }

    private suspend fun pushAll(repo: PosRepository, cfg: ClientConfig) {
        val store = repo.syncStore
        // The local device id is sent, not the code assigned by hello.
        val deviceId = repo.device().id
        while (true) {
            // Stops when pushBatch returns null. A push that throws escapes to cycle with the
            // cursor at the last good batch; with three batches and the second failing, only the
            // first is marked and the rest are resent next cycle.
            val batch = store.pushBatch() ?: break
            val arr = store.toJson(batch.changes)
            SyncClient.push(cfg, deviceId, arr)
            store.markPushed(batch.cursor) // maju HANYA setelah push berhasil
        }
    }

    private suspend fun pullAll(ctx: Context, repo: PosRepository, cfg: ClientConfig) {
        val store = repo.syncStore
        val deviceId = repo.device().id
        val productsDir = File(ctx.filesDir, "products")

        // Resumes from the stored cursor and epoch; each page's cursor and epoch feed the next
        // request.
        var since = store.pullCursor()
        var epoch = store.pullEpoch()
        var total = 0
        var resetSeen = false

        var page = SyncClient.pull(cfg, deviceId, since, epoch)
        while (true) {
            val changes = store.fromJson(page.changes)
            // Applies the page with its reset flag, epoch and cursor, and returns image names to
            // fetch.
            val imageRefs = store.applyPull(changes, page.reset, page.epoch, page.cursor, productsDir)
            if (page.reset) resetSeen = true
            since = page.cursor
            epoch = page.epoch
            total += changes.size

            // Progress appears only while more pages follow; pages of 500, 500 and 120 show 500
            // then 1000, and cycle clears it at the end.
            if (page.more) SyncHub.updateLink { it.copy(progress = "Mengambil data dari server… $total") }

            // Unduh gambar yang dirujuk halaman ini, satu per nama.
            imageRefs.forEach { name ->
                val target = fileInside(productsDir, name) ?: return@forEach
                // Names that resolve outside productsDir were skipped by the null check above.
                SyncClient.downloadImage(cfg, name, target)
            }

            // If a later page throws, earlier pages stay applied along with their cursors.
            if (!page.more) break
            page = SyncClient.pull(cfg, deviceId, since, epoch)
        }

        // Signalled once after all pages, even if only the first page carried reset.
        if (resetSeen) SyncHub.signalReset()
    }

    /** Berkas [name] di dalam [base]; null bila jalurnya keluar dari [base]. */
    private fun fileInside(base: File, name: String): File? {
        // canonicalFile resolves ".." and symlinks, so the check compares real paths.
        val root = base.canonicalFile
        val target = File(root, name).canonicalFile
        // Path.startsWith compares whole segments, so "products2" is not inside "products";
        // "../a.jpg" resolves to filesDir/a.jpg and yields null, and "." yields root, which is
        // also rejected.
        return if (target != root && target.toPath().startsWith(root.toPath())) target else null
    }

    // ── Konversi ledger → JSON ───────────────────────────────────────────────

    private fun ledgerJson(l: LedgerEntity): JSONObject = JSONObject()
        .put("id", l.id).put("customerId", l.customerId).put("customerName", l.customerName)
        .put("kind", l.kind).put("type", l.type).put("amount", l.amount).put("balanceAfter", l.balanceAfter)
        .put("refType", l.refType ?: JSONObject.NULL).put("refId", l.refId ?: JSONObject.NULL)
        .put("invoiceNo", l.invoiceNo ?: JSONObject.NULL).put("note", l.note ?: JSONObject.NULL)
        .put("createdAt", l.createdAt)

    // ── Gerbang operasi bersaldo untuk klien ─────────────────────────────────

    private object Gate : PosRepository.RemoteGate {

        // Reflects the last reported link state, not a fresh check.
        override val isOnline: Boolean
            get() = SyncHub.link.value.connected

        override suspend fun customerStatus(customerId: String): RemoteCustomer = withContext(Dispatchers.IO) {
            val repo = repoRef ?: throw SyncException("Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka.")
            val cfg = SyncSettings(repo).clientConfig()
                ?: throw SyncException("Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka.")
            // Pastikan perubahan lokal sudah sampai server SEBELUM membaca status terpusat.
            mutex.withLock { pushAll(repo, cfg) }
            // The push under the lock ran first, so the server's status already counts local
            // sales; this query runs outside the lock.
            SyncClient.customer(cfg, customerId)
        }

        override suspend fun applyLedger(rows: List<LedgerEntity>) {
            withContext(Dispatchers.IO) {
                val repo = repoRef ?: throw SyncException("Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka.")
                val cfg = SyncSettings(repo).clientConfig()
                    ?: throw SyncException("Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka.")
                // ledgerJson writes absent optionals as JSONObject.NULL, so every key is present.
                val arr = JSONArray(rows.map { ledgerJson(it) })
                // Rows go straight to the server, outside the pending queue and the mutex.
                SyncClient.ledger(cfg, arr)
            }
        }

        override fun kick() {
            // Fire-and-forget; does nothing until startClient has set the references.
            scope.launch { syncOnce() }
        }

        override suspend fun fetchOrder(invoiceNo: String) {
            withContext(Dispatchers.IO) {
                val repo = repoRef ?: throw SyncException("Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka.")
                val cfg = SyncSettings(repo).clientConfig()
                    ?: throw SyncException("Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka.")
                // Kirim perubahan lokal dulu sebelum mengambil order dari server.
                mutex.withLock { pushAll(repo, cfg) }
                val store = repo.syncStore
                // The order is requested only after local changes were pushed, then imported into
                // the local store.
                val bundle = SyncClient.order(cfg, invoiceNo)
                store.importOrderBundle(bundle)
            }
        }
    }
}

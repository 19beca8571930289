/*
 * Runs an embedded HTTP server so other cashier devices can exchange data with this device as
 * JSON. Each request first has its x-kn-token header compared with a cached token. It is then
 * routed by method and path to a handler. Handlers read the body with readJson, record the caller
 * through touch, and call the sync store or the repository. Every reply goes through ok or error,
 * so JSON bodies always carry an ok flag, and any exception thrown by a handler becomes a 500
 * reply.
 */
package net.lantalin.pos.sync

import android.content.Context
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.HashMap

/**
 * HTTP server WiFi untuk Sinkron Mode Server. Kasir menyambung lewat JSON ke [SyncStore]
 * (diambil dari [PosRepository.syncStore]). [SyncHub] mencatat kasir tersambung.
 *
 * Token bisa dirotasi via [updateToken]; cache di-`@Volatile` agar lintas-thread tampak langsung.
 *
 * Endpoint (semua POST JSON, kecuali image):
 *   /sync/hello → info server   /sync/pull → {changes}   /sync/push → terap+balas
 *   /sync/customer → saldo pelanggan   /sync/ledger → catat ledger   /sync/order → satu nota
 *   /sync/image → bytes
 */
class SyncServer(port: Int, private val context: Context, private val repo: PosRepository) : NanoHTTPD(port) {
  // token di-cache biar tdk runBlocking tiap request; diperbarui via updateToken() saat rotasi
  private val store: SyncStore get() = repo.syncStore

  /**
   * Read once at construction, blocking the creating thread; afterwards only updateToken changes
   * it, so a rotated token is refused until updateToken is called.
   */
  @Volatile private var token: String = runBlocking { SyncSettings(repo).serverToken() }
  fun updateToken(t: String) { token = t }

  /**
   * A missing header reads as null, which never equals the non-null token, so requests without a
   * token get 401 before any route is matched.
   */
  override fun serve(session: IHTTPSession): Response = try {
    when {
      // token seragam utk SEMUA endpoint (termasuk /image)
      // Body tetap dibaca: kalau tidak, koneksi keep-alive membacanya sebagai permintaan berikutnya.
      session.headers["x-kn-token"] != token -> readJson(session).let { error(Response.Status.UNAUTHORIZED, "Token tidak valid") }
      session.method == Method.POST && session.uri == "/sync/hello" -> hello(session)
      session.method == Method.POST && session.uri == "/sync/pull" -> pull(session)
      session.method == Method.POST && session.uri == "/sync/push" -> push(session)
      session.method == Method.POST && session.uri == "/sync/customer" -> customer(session)
      session.method == Method.POST && session.uri == "/sync/ledger" -> ledger(session)
      session.method == Method.POST && session.uri == "/sync/order" -> order(session)
      // The image route is the only GET; a GET to any other path, or a POST to /sync/image, falls
      // through to 404.
      session.method == Method.GET && session.uri == "/sync/image" -> image(session)
      else -> error(Response.Status.NOT_FOUND, "Tidak ditemukan")
    }
  } catch (e: Exception) {
    // Handler exceptions, including failures inside parseBody, end here as 500, carrying the
    // exception message when there is one.
    error(Response.Status.INTERNAL_ERROR, e.message ?: "Galat server")
  }

  private fun hello(session: IHTTPSession): Response {
    val req = readJson(session)
    // A missing or non-numeric schema reads as 0 and is refused with 409 like any other mismatch,
    // before the caller is recorded in SyncHub.
    if (req.optInt("schema") != 25) {
      return error(Response.Status.CONFLICT,
        "Versi aplikasi berbeda dengan server. Perbarui aplikasi di kedua perangkat ke versi yang sama.")  // kunci versi skema
    }
    touch(session, req)  // daftar kasir (Pengaturan hidup)
    // simpan nama kasir yang dikirim klien; kegagalan diabaikan
    val clientId = req.optString("deviceId")
    runCatching { store.rememberDeviceName(clientId, req.optString("deviceName")) }
    // Both values come from the repository in one blocking call on the request thread.
    val (storeName, serverId) = runBlocking { repo.storeName() to repo.device().id }
    return ok(JSONObject()
      .put("storeName", storeName)
      .put("serverId", serverId)
      .put("schema", 25)
      .put("app", NetUtil.appVersion(context))
      .put("time", System.currentTimeMillis())
      .put("deviceCode", if (clientId.isNotBlank()) store.deviceCodeFor(clientId) else ""))
  }

  private fun pull(session: IHTTPSession): Response {
    val req = readJson(session)
    touch(session, req)
    val epoch = store.epoch()
    // Example: a client holding an older epoch sends since=5000; reset becomes true, since is
    // forced to 0, and the reply carries the current epoch so the client can start over.
    val reset = req.optString("epoch") != epoch   // epoch berbeda → klien reset
    val since = if (reset) 0L else req.optLong("since", 0)
    val batch = store.pullBatch(since, PULL_LIMIT)
    // batch PENUH (=PULL_LIMIT) → mungkin masih ada sisa di belakang cursor; klien tarik lagi
    return ok(JSONObject()
      .put("epoch", epoch)
      .put("reset", reset)
      .put("cursor", batch.cursor)
      .put("more", batch.changes.size >= PULL_LIMIT)
      .put("changes", store.toJson(batch.changes)))
  }

  private fun push(session: IHTTPSession): Response {
    val req = readJson(session)
    touch(session, req)
    val changes = store.fromJson(req.optJSONArray("changes"))
    store.applyPush(changes, Fmt.now())
    // applied counts the changes decoded and passed to applyPush, not how many actually altered
    // data.
    return ok(JSONObject().put("applied", changes.size))
  }

  /**
   * Saldo ONLINE — kasir minta poin, saldo dan utang SATU pelanggan dari server.
   * 404 = pelanggan belum diketahui server.
   */
  private fun customer(session: IHTTPSession): Response {
    val p = readJson(session)
    val customerId = p.optString("id")
    val pair = store.customerBalance(customerId)  // (poin, saldo); null = belum ada di server
      ?: return error(Response.Status.NOT_FOUND, "Pelanggan belum ada di server")
    // Debt comes from the repository rather than the sync store, and is read only after the store
    // confirms the customer exists.
    val debt = runBlocking { repo.customerDebt(customerId) }
    return ok(JSONObject().put("points", pair.first).put("saldo", pair.second).put("debt", debt))
  }

  /**
   * Terapkan baris ledger lewat [SyncStore.applyLedgerOnline]. Pesan kesalahan dari sana
   * dibalas sebagai HTTP 409.
   */
  private fun ledger(session: IHTTPSession): Response {
    val p = readJson(session)
    val bagian = p.optJSONArray("rows") ?: JSONArray()
    // Entries in rows that are not JSON objects are dropped; a missing rows array applies an empty
    // list.
    val rows = (0 until bagian.length()).mapNotNull { bagian.optJSONObject(it) }
    val kesalahan = store.applyLedgerOnline(rows, Fmt.now())
    return if (kesalahan != null) error(Response.Status.CONFLICT, kesalahan) else ok(JSONObject())
  }

  /**
   * Tarik satu nota dari DB SERVER lewat [SyncStore.orderBundle].
   */
  private fun order(session: IHTTPSession): Response {
    val invoiceNo = readJson(session).optString("invoiceNo")
    val bundle = store.orderBundle(invoiceNo)
      ?: return error(Response.Status.NOT_FOUND, "Nota \"$invoiceNo\" tidak ada di server")
    return ok(JSONObject().put("bundle", bundle))
  }

  private fun image(session: IHTTPSession): Response {
    val name = session.parameters["name"]?.firstOrNull() ?: ""
    // Names holding a slash, backslash or ".." are rejected, so the lookup below only resolves
    // names directly inside the products folder.
    if (name.isBlank() || name.contains('/') || name.contains('\\') || name.contains("..")) {
      return error(Response.Status.BAD_REQUEST, "Nama file tidak valid")
    }
    val file = File(File(context.filesDir, "products"), name)
    if (!file.isFile) return error(Response.Status.NOT_FOUND, "Foto tidak ada")
    // Always sent as image/jpeg whatever the file holds, with the stream and its exact length
    // handed to NanoHTTPD.
    return newFixedLengthResponse(Response.Status.OK, "image/jpeg", file.inputStream(), file.length())
  }

  /** Catat kasir tersambung supaya layar Pengaturan (toko induk) hidup — field dari body,
   *  yang kosong diisi dari catatan sebelumnya.
   */
  private fun touch(session: IHTTPSession, body: JSONObject) {
    val id = body.optString("deviceId")
    // Requests without deviceId are not recorded, so such callers never appear in SyncHub.
    if (id.isBlank()) return
    val prev = SyncHub.clients.value[id]
    val name = body.optString("deviceName").ifBlank { prev?.name ?: "Kasir" }
    val ip = session.headers["remote-addr"] ?: prev?.ip ?: ""
    val app = body.optString("app").ifBlank { prev?.app ?: "" }
    // The timestamp is always refreshed, even when every other field is copied from the previous
    // entry.
    SyncHub.touchClient(SyncHub.ClientInfo(id, name, ip, app, System.currentTimeMillis()))
  }

  private fun readJson(session: IHTTPSession): JSONObject {
    val files = HashMap<String, String>()
    // For a plain POST body, parseBody puts the raw text under the postData key read below.
    session.parseBody(files)
    return try {
      // An empty or unparsable body becomes an empty object, so handlers see defaults such as ""
      // and 0 instead of an error.
      JSONObject(files["postData"].orEmpty().ifBlank { "{}" })
    } catch (_: Exception) { JSONObject() }
  }

  /**
   * Adds ok=true to the handler's own object before serialising it.
   */
  private fun ok(body: JSONObject): Response = json(Response.Status.OK, body.put("ok", true))
  private fun error(status: Response.Status, message: String): Response =
    json(status, JSONObject().put("ok", false).put("error", message))

  private fun json(status: Response.Status, body: JSONObject): Response =
    newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString())

  /**
   * PULL_LIMIT caps the changes returned per pull; pull treats a batch that reaches it as a sign
   * that more may follow.
   */
  private companion object {
    // Batas tarik per sekali (cursor berputar).
    const val PULL_LIMIT = 800
  }
}

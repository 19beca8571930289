/*
 * Runs the device side of sync over HTTP: every call POSTs a JSON body with the pairing token in
 * the X-KN-Token header and expects a JSON reply carrying ok true. hello reports failures as a
 * HelloResult. pull, push, customer, ledger and order go through call, which throws SyncException
 * with a user-facing message. request does the raw exchange and returns the status code with the
 * parsed body, or null. downloadImage streams a file instead of JSON. All public calls switch to
 * Dispatchers.IO, so callers may invoke them from the main thread.
 */
package net.lantalin.pos.sync

import java.io.File
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object SyncClient {

    /**
     * Connect timeout for every request. The read timeout is TIMEOUT_MS for quick lookups and
     * LONG_TIMEOUT_MS for pull, push and image transfers.
     */
    private const val TIMEOUT_MS = 5_000
    private const val LONG_TIMEOUT_MS = 30_000

    /**
     * call uses this message for any exception from request, such as refused connection, timeout
     * or bad URL, so callers cannot tell these apart.
     */
    const val OFFLINE = "Tidak tersambung ke server. Pastikan satu WiFi/hotspot & aplikasi server terbuka."

    suspend fun hello(
        url: String, token: String, deviceId: String, deviceName: String, app: String, schema: Int
    ): HelloResult = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("deviceId", deviceId).put("deviceName", deviceName)
            .put("app", app).put("schema", schema)
        try {
            // No timeout is given, so the read timeout falls back to TIMEOUT_MS.
            val (code, json) = request("POST", "$url/sync/hello", token, body)
            // Both conditions are required. A 200 with ok false goes to the last branch and shows
            // the body's error, or "Server menolak (kode 200)" when the body has no error field.
            if (code == 200 && json?.optBoolean("ok") == true) {
                HelloResult.Ok(
                    ServerInfo(
                        storeName = json.optString("storeName", "Server"),
                        serverId = json.optString("serverId"),
                        schema = json.optInt("schema"),
                        app = json.optString("app"),
                        deviceCode = json.optString("deviceCode")
                    )
                )
            } else if (code == 401) {
                HelloResult.Fail("Kode pairing tidak berlaku. Scan ulang QR dari server.")
            } else {
                // When the body was empty or not JSON, json is null and the "tidak merespons" text
                // is used.
                HelloResult.Fail(
                    json?.optString("error", "Server menolak (kode $code)")
                        ?: "Server tidak merespons dengan benar (kode $code)"
                )
            }
        } catch (e: SocketTimeoutException) {
            HelloResult.Fail("Server tidak menjawab. Pastikan satu WiFi & aplikasi server terbuka.")
        } catch (e: Exception) {
            HelloResult.Fail("Tidak bisa terhubung ke server. Pastikan satu WiFi/hotspot.")
        }
    }

    /**
     * A null epoch is sent as an empty string. The returned cursor, epoch, reset and more values
     * are passed through unchanged, and missing fields read as 0, false or an empty string.
     */
    internal suspend fun pull(cfg: ClientConfig, deviceId: String, since: Long, epoch: String?): PullPage =
        withContext(Dispatchers.IO) {
            val json = call(
                "${cfg.url}/sync/pull", cfg.token,
                JSONObject().put("deviceId", deviceId).put("since", since).put("epoch", epoch ?: ""),
                timeout = LONG_TIMEOUT_MS
            )
            PullPage(
                epoch = json.optString("epoch"),
                reset = json.optBoolean("reset"),
                cursor = json.optLong("cursor"),
                more = json.optBoolean("more"),
                changes = json.optJSONArray("changes") ?: JSONArray()
            )
        }

    suspend fun push(cfg: ClientConfig, deviceId: String, changes: JSONArray) {
        withContext(Dispatchers.IO) {
            // The reply is discarded. Only a thrown SyncException signals failure.
            call(
                "${cfg.url}/sync/push", cfg.token,
                JSONObject().put("deviceId", deviceId).put("changes", changes),
                timeout = LONG_TIMEOUT_MS
            )
        }
    }

    suspend fun customer(cfg: ClientConfig, id: String): RemoteCustomer = withContext(Dispatchers.IO) {
        val json = call("${cfg.url}/sync/customer", cfg.token, JSONObject().put("id", id), timeout = TIMEOUT_MS)
        // Missing fields read as 0, so an absent balance cannot be told apart from a zero one.
        RemoteCustomer(json.optLong("points"), json.optLong("saldo"), json.optLong("debt"))
    }

    suspend fun ledger(cfg: ClientConfig, rows: JSONArray) {
        withContext(Dispatchers.IO) {
            call("${cfg.url}/sync/ledger", cfg.token, JSONObject().put("rows", rows), timeout = TIMEOUT_MS)
        }
    }

    suspend fun order(cfg: ClientConfig, invoiceNo: String): JSONObject = withContext(Dispatchers.IO) {
        val json = call(
            "${cfg.url}/sync/order", cfg.token, JSONObject().put("invoiceNo", invoiceNo), timeout = TIMEOUT_MS
        )
        // getJSONObject throws JSONException, not SyncException, when the reply has no bundle.
        json.getJSONObject("bundle")
    }

    /** Unduh gambar dari /sync/image ke berkas lokal.
     *  Return true jika berhasil. Memakai header token. */
    suspend fun downloadImage(cfg: ClientConfig, name: String, dest: File): Boolean =
        withContext(Dispatchers.IO) {
            var conn: HttpURLConnection? = null
            try {
                val url = URL("${cfg.url}/sync/image?name=" + URLEncoder.encode(name, "UTF-8"))
                conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = TIMEOUT_MS
                    readTimeout = LONG_TIMEOUT_MS
                    setRequestProperty("X-KN-Token", cfg.token)
                }
                // Any status other than 200 returns false without reading the body.
                if (conn.responseCode != 200) return@withContext false
                dest.parentFile?.mkdirs()
                // tulis ke .part lalu rename ke tujuan
                val tmp = File(dest.parentFile, dest.name + ".part")
                conn.inputStream.use { input ->
                    tmp.outputStream().use { output -> input.copyTo(output) }
                }
                // The method returns the Boolean result of renameTo.
                tmp.renameTo(dest)
            } catch (e: Exception) {
                // Failures in the URL, the connection or the copy all collapse to false.
                false
            } finally {
                conn?.disconnect()
            }
        }

    /** POST ber-token; lemparkan SyncException dengan ramah bila gagal. */
    private fun call(url: String, token: String, body: JSONObject, timeout: Int): JSONObject {
        // Every exception from request is replaced with OFFLINE, so the cause is dropped.
        val (code, json) = try {
            request("POST", url, token, body, timeout = timeout)
        } catch (e: Exception) {
            throw SyncException(OFFLINE)
        }
        // Example: a 500 reply with {"error":"Stok habis"} throws "Stok habis". A 404 with an
        // empty body throws "Server tidak merespons dengan benar (kode 404)".
        if (code != 200 || json?.optBoolean("ok") != true) {
            throw SyncException(
                when (code) {
                    401 -> "Kode pairing tidak berlaku. Scan ulang QR dari server."
                    else -> json?.optString("error", "Server menolak (kode $code)")
                        ?: "Server tidak merespons dengan benar (kode $code)"
                }
            )
        }
        // json is non-null here because the check above required ok true.
        return json
    }

    private fun request(
        method: String, url: String, token: String, body: JSONObject?, timeout: Int = TIMEOUT_MS
    ): Pair<Int, JSONObject?> {
        val conn = URL(url).openConnection() as HttpURLConnection
        return try {
            conn.requestMethod = method
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = timeout
            conn.setRequestProperty("X-KN-Token", token)
            conn.setRequestProperty("Accept", "application/json")
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            // HttpURLConnection serves error bodies only through errorStream, which may be null.
            // In that case the text is empty.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            // A blank or non-JSON body becomes null instead of an exception, so callers still
            // receive the status code.
            code to (try { if (text.isBlank()) null else JSONObject(text) } catch (e: Exception) { null })
        } finally {
            // Disconnect runs even if writing or reading throws. The exception still reaches the
            // caller.
            conn.disconnect()
        }
    }
}

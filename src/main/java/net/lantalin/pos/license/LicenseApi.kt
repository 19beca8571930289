/*
 * Talks to the license server at baseUrl over HTTP. Every call is a POST to a plain path (refresh,
 * activate, transfer, upload, release, download, ack) with serial, fp and device as query
 * parameters; the server answers JSON, except for download, whose answer is the database bytes that
 * upload sent as its body. Any network or server error becomes the call's failure value instead of
 * an exception.
 */
package net.lantalin.pos.license

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LicenseApi(private val baseUrl: String) {

    suspend fun refresh(serial: String, fingerprint: String): RefreshResult = try {
        val r = postJson("refresh", serial, fingerprint)
        if (r.optString("plan") == "full") RefreshResult.Full(r.getString("token")) else RefreshResult.Free
    } catch (e: Exception) { RefreshResult.Fail(CONN_FAIL) }

    suspend fun activate(serial: String, fingerprint: String, deviceInfo: String): ActivateResult = try {
        val r = postJson("activate", serial, fingerprint, deviceInfo)
        when (r.optString("status")) {
            "ok" -> ActivateResult.Success(r.getString("token"), r.optLong("exp"), r.optBoolean("hasBackup"))
            "transfer" -> ActivateResult.NeedsTransfer(r.optString("oldDevice"))
            else -> ActivateResult.Fail(r.optString("message").ifBlank { "Aktivasi ditolak" })
        }
    } catch (e: Exception) { ActivateResult.Fail(CONN_FAIL) }

    suspend fun transfer(serial: String, fingerprint: String, deviceInfo: String): TransferResult = try {
        val r = postJson("transfer", serial, fingerprint, deviceInfo)
        if (r.optString("status") == "ok") TransferResult.Success(r.getString("token"), r.optBoolean("hasBackup"))
        else TransferResult.Fail(r.optString("message").ifBlank { "Pindah perangkat ditolak" })
    } catch (e: Exception) { TransferResult.Fail(CONN_FAIL) }

    suspend fun uploadDb(serial: String, fingerprint: String, bytes: ByteArray): Boolean =
        runCatching { post("upload", serial, fingerprint, bytes) != null }.getOrDefault(false)

    suspend fun release(serial: String, fingerprint: String): Boolean =
        runCatching { postJson("release", serial, fingerprint).optBoolean("ok") }.getOrDefault(false)

    suspend fun downloadDb(serial: String, fingerprint: String): ByteArray? =
        runCatching { post("download", serial, fingerprint, ByteArray(0)) }.getOrNull()?.takeIf { it.isNotEmpty() }

    suspend fun ackMigration(serial: String, fingerprint: String) {
        runCatching { postJson("ack", serial, fingerprint) }
    }

    private suspend fun postJson(path: String, serial: String, fp: String, device: String = ""): JSONObject =
        JSONObject(String(post(path, serial, fp, ByteArray(0), device) ?: error("HTTP error"), Charsets.UTF_8))

    /** POST body; returns the response bytes, or null when the server answers with an error code. */
    private suspend fun post(path: String, serial: String, fp: String, body: ByteArray, device: String = ""): ByteArray? =
        withContext(Dispatchers.IO) {
            val q = listOf("serial" to serial, "fp" to fp, "device" to device)
                .joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
            val c = URL("${baseUrl.trimEnd('/')}/$path?$q").openConnection() as HttpURLConnection
            try {
                c.connectTimeout = 10_000
                c.readTimeout = 30_000
                c.requestMethod = "POST"
                c.doOutput = true
                c.outputStream.use { it.write(body) }
                if (c.responseCode !in 200..299) null else c.inputStream.use { it.readBytes() }
            } finally { c.disconnect() }
        }

    private companion object {
        const val CONN_FAIL = "Gagal terhubung ke server lisensi (cek koneksi)"
    }
}

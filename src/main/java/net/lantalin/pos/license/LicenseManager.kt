/*
 * Verifies license tokens offline and derives the per-device fingerprint they must match. A token
 * is two URL-safe Base64 parts joined by a dot: a JSON payload and an ECDSA signature over the
 * payload bytes, checked against the embedded public key. Any decode, parse or signature failure
 * yields Free instead of throwing.
 */
package net.lantalin.pos.license

import android.content.Context
import android.provider.Settings
import android.util.Base64
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import org.json.JSONObject

object LicenseManager {

    /** Batas tier GRATIS. */
    const val FREE_MAX_PRODUCTS = 15
    const val FREE_MAX_TX_PER_DAY = 15

    /**
     * Kunci PUBLIK ECDSA P-256 (X.509/SPKI, Base64) untuk memverifikasi token.
     */
    private const val PUBLIC_KEY_B64 =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE6fk6qdNKAYD9aIe6XEH4cRw5KWO91XkKSMwasfkxQoGEQcEwLU9KywpqRspk4PwH1RYNW8IPq5bmSbPuKdgrtg=="

    /** Fingerprint perangkat (dicocokkan dengan field "fp" di token): SHA-256 dari ANDROID_ID, dalam hex. */
    fun fingerprint(context: Context): String {
        // A missing or unreadable ANDROID_ID becomes empty, so a fingerprint is still produced,
        // identical on every such device.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (_: Exception) { "" }
        val raw = "lantalin-fp-v1|$androidId"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Java's Formatter prints a negative Byte as unsigned, so each of the 32 bytes gives
        // exactly two hex digits.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Ambil serial dari payload TANPA verifikasi signature.
     */
    fun serialOf(token: String?): String? {
        if (token.isNullOrBlank()) return null
        return try {
            val payloadJson = String(
                Base64.decode(token.substringBefore('.'), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                Charsets.UTF_8,
            )
            // optString returns "" for a missing key, which ifBlank maps to null.
            JSONObject(payloadJson).optString("serial").ifBlank { null }
        } catch (_: Exception) { null }
    }

    /**
     * Kode perangkat ringkas: 12 hex pertama fingerprint, huruf besar, dipisah tanda hubung.
     */
    fun deviceCode(context: Context): String {
        // For example, a fingerprint starting 3fa9c01b7e42… becomes 3FA9C01B7E42 and is then split
        // as 3FA9-C01B-7E42.
        val fp = fingerprint(context).take(12).uppercase(Locale.ROOT)
        return "${fp.substring(0, 4)}-${fp.substring(4, 8)}-${fp.substring(8, 12)}"
    }

    /**
     * Verifikasi token lisensi. Return LicenseState.
     * Token tidak valid/kadaluarsa/beda perangkat → Free.
     */
    fun verify(token: String?, fingerprint: String): LicenseState {
        if (token.isNullOrBlank()) return LicenseState.Free
        return try {
            val dot = token.indexOf('.')
            // A dot at index 0 or no dot at all (-1) means an empty or absent payload part.
            if (dot <= 0) return LicenseState.Free
            val payload = Base64.decode(token.substring(0, dot), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            val sig = Base64.decode(token.substring(dot + 1), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

            val pubKey = KeyFactory.getInstance("EC")
                .generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY_B64, Base64.NO_WRAP)))
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(pubKey)
            verifier.update(payload)
            if (!verifier.verify(sig)) return LicenseState.Free // palsu

            // The payload is parsed only after the signature matches, so no unsigned field can
            // influence the result.
            val json = JSONObject(String(payload, Charsets.UTF_8))
            val fp = json.optString("fp")
            val plan = json.optString("plan")
            // A missing exp reads as 0 and therefore fails the expiry check.
            val exp = json.optLong("exp")
            val serial = json.optString("serial")
            val nowSec = System.currentTimeMillis() / 1000

            // The token counts only if the plan is exactly "full", the fingerprint is this
            // device's, and exp is strictly later than the current second.
            val valid = plan == "full" && fp == fingerprint && exp > nowSec
            if (valid) LicenseState.Full(serial, exp) else LicenseState.Free
        } catch (_: Exception) {
            LicenseState.Free
        }
    }
}

package net.lantalin.pos.sync

import java.net.URLDecoder
import java.net.URLEncoder

/** Isi QR pairing dari server: alamat, token, nama toko, dan id server. */
data class PairingInfo(val url: String, val token: String, val storeName: String, val serverId: String) {

  fun toQrText(): String =
    "$url/pair?" + listOf("token" to token, "name" to storeName, "id" to serverId)
      .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }

  companion object {
    /** Teks QR hasil scan → [PairingInfo]; null bila bukan QR Multi Kasir. */
    fun parse(text: String): PairingInfo? {
      val url = text.trim().substringBefore("/pair?", "")
      if (!url.startsWith("http://")) return null
      val q = text.trim().substringAfter("/pair?").split("&")
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
      val token = q["token"]?.takeIf { it.isNotBlank() } ?: return null
      return PairingInfo(url, token, q["name"].orEmpty(), q["id"].orEmpty())
    }
  }
}

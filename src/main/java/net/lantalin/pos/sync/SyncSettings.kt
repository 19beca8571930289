package net.lantalin.pos.sync

import java.util.UUID
import net.lantalin.pos.data.repo.PosRepository
import org.json.JSONObject

/**
 * Pengaturan sinkron per perangkat (tidak ikut direplikasi, di luar [SyncStore.SETTING_KEYS]):
 * peran, token pairing server, dan server tempat kasir tersambung.
 */
class SyncSettings(private val repo: PosRepository) {

  suspend fun role(): SyncRole = SyncRole.of(repo.setting(ROLE, SyncRole.STANDALONE.key))
  suspend fun setRole(r: SyncRole) { repo.putSetting(ROLE, r.key) }

  /** Token pairing server; dibuat sekali bila belum ada. */
  suspend fun serverToken(): String = repo.setting(TOKEN, "").ifBlank { regenerateToken() }

  suspend fun regenerateToken(): String {
    val t = UUID.randomUUID().toString().replace("-", "").take(16)
    repo.putSetting(TOKEN, t)
    return t
  }

  suspend fun clientConfig(): ClientConfig? {
    val o = runCatching { JSONObject(repo.setting(CLIENT, "")) }.getOrNull() ?: return null
    return ClientConfig(o.optString("url"), o.optString("token"), o.optString("serverName"), o.optString("serverId"))
  }

  suspend fun saveClient(c: ClientConfig) {
    repo.putSetting(CLIENT, JSONObject().put("url", c.url).put("token", c.token)
      .put("serverName", c.serverName).put("serverId", c.serverId).toString())
  }

  suspend fun clearClient() { repo.putSetting(CLIENT, "") }

  private companion object {
    const val ROLE = "sync-role"
    const val TOKEN = "sync-token"
    const val CLIENT = "sync-client"
  }
}

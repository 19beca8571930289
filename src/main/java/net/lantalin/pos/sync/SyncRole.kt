/*
 * Maps stored keys to roles; any unknown or null key falls back to STANDALONE.
 */
package net.lantalin.pos.sync

/** Peran perangkat: mandiri, server, atau klien. */
enum class SyncRole(val key: String) {
  STANDALONE("standalone"),
  SERVER("server"),
  CLIENT("client");

  companion object {
    fun of(key: String?): SyncRole = entries.firstOrNull { it.key == key } ?: STANDALONE
  }
}

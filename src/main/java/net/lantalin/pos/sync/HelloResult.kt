package net.lantalin.pos.sync

/** Hasil sapaan ke server: info server, atau pesan kegagalan. */
sealed interface HelloResult {
  data class Ok(val info: ServerInfo) : HelloResult
  data class Fail(val message: String) : HelloResult
}

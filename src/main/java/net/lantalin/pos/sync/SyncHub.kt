/*
 * Keeps process-wide sync state in private mutable flows, each exposed read-only so observers can
 * collect it while only these methods change it. Clients are keyed by id, so touching a known id
 * replaces its entry. Link status can be set whole or transformed atomically through update.
 */
package net.lantalin.pos.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Status sinkron jaringan: peran perangkat, server, klien yang terhubung, dan tautan.
 */
object SyncHub {
  private val _role = MutableStateFlow(SyncRole.STANDALONE)
  val role: StateFlow<SyncRole> = _role.asStateFlow()

  private val _serverRunning = MutableStateFlow(false)
  val serverRunning: StateFlow<Boolean> = _serverRunning.asStateFlow()
  private val _serverError = MutableStateFlow<String?>(null)
  val serverError: StateFlow<String?> = _serverError.asStateFlow()
  private val _clients = MutableStateFlow<Map<String, ClientInfo>>(emptyMap())
  val clients: StateFlow<Map<String, ClientInfo>> = _clients.asStateFlow()

  private val _link = MutableStateFlow(LinkStatus())
  val link: StateFlow<LinkStatus> = _link.asStateFlow()

  private val _resetCount = MutableStateFlow(0)
  val resetCount: StateFlow<Int> = _resetCount.asStateFlow()

  /**
   * True only for CLIENT; STANDALONE and SERVER both return false.
   */
  fun isClient(): Boolean = _role.value == SyncRole.CLIENT

  fun setRole(role: SyncRole) {
    _role.value = role
  }

  fun setServer(
      running: Boolean,
      error: String? = null,
  ) {
    _serverRunning.value = running
    _serverError.value = error
    // Stopping the server also empties the client map, so no stale clients stay listed.
    if (!running) _clients.value = emptyMap()
  }

  fun touchClient(info: ClientInfo) {
    _clients.update { it + (info.id to info) }
  }

  fun setLink(status: LinkStatus) {
    _link.value = status
  }

  fun updateLink(block: (LinkStatus) -> LinkStatus) {
    _link.update(block)
  }

  /** Menaikkan penghitung reset. */
  fun signalReset() {
    // A counter rather than a flag, so each reset gives a value distinct from the previous one and
    // StateFlow's equality check does not swallow it.
    _resetCount.update { it + 1 }
  }

  data class ClientInfo(
      val id: String,
      val name: String,
      val ip: String,
      val app: String,
      val lastSeen: Long,
  )

  data class LinkStatus(
      val connected: Boolean = false,
      val lastOkAt: Long? = null,
      val error: String? = null,
      val lastSyncAt: Long? = null,
      val pending: Int = 0,
      val syncing: Boolean = false,
      val progress: String? = null,
  )
}

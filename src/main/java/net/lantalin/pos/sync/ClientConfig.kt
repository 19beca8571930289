package net.lantalin.pos.sync

/** Server tempat perangkat kasir ini tersambung (hasil pairing). */
data class ClientConfig(val url: String, val token: String, val serverName: String, val serverId: String)

/*
 * Holds server identity fields; deviceCode defaults to empty when not supplied.
 */
package net.lantalin.pos.sync

data class ServerInfo(
  val storeName: String,
  val serverId: String,
  val schema: Int,
  val app: String,
  val deviceCode: String = "",
)

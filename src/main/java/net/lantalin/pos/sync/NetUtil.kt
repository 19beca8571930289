package net.lantalin.pos.sync

import android.content.Context
import android.os.Build
import java.net.Inet4Address
import java.net.NetworkInterface

/** Nama perangkat, versi aplikasi, dan alamat IP lokal untuk pairing. */
object NetUtil {
  fun deviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

  fun appVersion(ctx: Context): String =
    runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull() ?: ""

  /** Alamat IPv4 WiFi/hotspot perangkat ini (tanpa loopback). */
  fun localIps(): List<String> = runCatching {
    NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
      .flatMap { it.inetAddresses.toList() }
      .filter { it is Inet4Address && it.isSiteLocalAddress }
      .mapNotNull { it.hostAddress }
  }.getOrDefault(emptyList())
}

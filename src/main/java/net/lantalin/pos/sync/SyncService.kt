/*
 * Keeps a SyncServer running inside a foreground service. Every start request, from start or
 * pushToken, re-posts the notification, passes any new token to a live server and starts a server
 * only when none is alive. stopService leads to onDestroy, which stops the server.
 */
package net.lantalin.pos.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import net.lantalin.pos.PosApp
import net.lantalin.pos.R

/**
 * Layanan latar depan yang menjalankan [SyncServer] selama perangkat ini menjadi Server Multi Kasir,
 * dengan notifikasi "Server Multi Kasir aktif". Status dilaporkan ke [SyncHub.setServer].
 */
class SyncService : Service() {
  private var server: SyncServer? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Called on every start command because each startForegroundService call requires the service
    // to enter the foreground soon after, and pushToken calls count too.
    startForeground(NOTIF_ID, notification())
    intent?.getStringExtra(EXTRA_TOKEN)?.let { server?.updateToken(it) }
    // Repeated starts reuse a live server instead of opening a second one on PORT.
    if (server?.isAlive != true) {
      try {
        server = SyncServer(PORT, this, PosApp.getInstance().repository).also { it.start() }
        SyncHub.setServer(true)
      } catch (e: Exception) {
        // Cleared so the next start command tries again.
        server = null
        SyncHub.setServer(false, "Server gagal berjalan: ${e.message}")
      }
    }
    // After the system kills the service it recreates it with a null intent, which the intent?.
    // above tolerates.
    return START_STICKY
  }

  override fun onDestroy() {
    server?.stop(); server = null
    SyncHub.setServer(false)
    super.onDestroy()
  }

  private fun notification(): Notification {
    val nm = getSystemService(NotificationManager::class.java)
    // Notification channels exist only from API 26.
    if (Build.VERSION.SDK_INT >= 26) nm?.createNotificationChannel(
      NotificationChannel(CHANNEL, "Server Multi Kasir", NotificationManager.IMPORTANCE_LOW))
    return NotificationCompat.Builder(this, CHANNEL)
      .setSmallIcon(R.drawable.logo_mark)
      .setContentTitle("Server Multi Kasir aktif")
      .setContentText("Kasir lain bisa tersambung lewat WiFi/hotspot yang sama.")
      .setOngoing(true)
      .build()
  }

  companion object {
    const val PORT = 8737
    private const val CHANNEL = "sync-server"
    private const val NOTIF_ID = 8737
    private const val EXTRA_TOKEN = "token"

    fun start(ctx: Context) = ContextCompat.startForegroundService(ctx, Intent(ctx, SyncService::class.java))

    fun stop(ctx: Context) { ctx.stopService(Intent(ctx, SyncService::class.java)) }

    /** Kirim token pairing baru ke server yang sedang berjalan. */
    fun pushToken(ctx: Context, token: String) =
      ContextCompat.startForegroundService(ctx, Intent(ctx, SyncService::class.java).putExtra(EXTRA_TOKEN, token))
  }
}

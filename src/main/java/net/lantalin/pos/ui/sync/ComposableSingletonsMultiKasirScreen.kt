/*
 * Holds fixed pieces of the multi-cashier settings UI as composable lambda values, so each is
 * built once and the same instance is reused on every recomposition. Lambdas with a LazyItemScope
 * receiver run as lazy list items, those with a RowScope receiver fit the content slot of
 * Material3 buttons, and the plain ones fill other slots such as a title. They share no state and
 * read only fixed strings and PosColor, so editing text or color here changes every place that
 * references the value.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

object MultiKasirScreenSingletons {

    /**
     * Muted 12sp body text. standaloneCard passes this value to Card as its content, so editing it
     * changes that card.
     */
    internal val standaloneIntro: @Composable () -> Unit = { // Pakai lebih dari satu kasir sekaligus. Satu perangkat menjadi Server (data induk), perangkat lain tersambung sebagai Kasir lewat WiFi/hotspot yang sama — tanpa internet.
        Text(
            "Pakai lebih dari satu kasir sekaligus. Satu perangkat menjadi Server (data induk), perangkat lain tersambung sebagai Kasir lewat WiFi/hotspot yang sama — tanpa internet.",
            color = PosColor.mutedInk,
            fontSize = 12.sp
        )
    }

    /**
     * Card gets a title string and standaloneIntro as content, and the whole card becomes one lazy list
     * item.
     */
    internal val standaloneCard: @Composable LazyItemScope.() -> Unit = { // Perangkat ini: Mandiri
        Card("Perangkat ini: Mandiri", standaloneIntro)
    }

    /**
     * Each Note lambda becomes one lazy list row holding a single fixed string, and the caller
     * decides whether it is shown.
     */
    internal val cashierConnectOnlyNote: @Composable LazyItemScope.() -> Unit = { // Akun kasir hanya bisa menyambungkan perangkat ini ke server. Untuk menjadikan perangkat ini server, login sebagai owner.
        Note("Akun kasir hanya bisa menyambungkan perangkat ini ke server. Untuk menjadikan perangkat ini server, login sebagai owner.")
    }

    internal val sameWifiNote: @Composable LazyItemScope.() -> Unit = { // Semua perangkat harus tersambung ke WiFi/hotspot yang sama. Setiap perangkat memakai lisensinya sendiri.
        Note("Semua perangkat harus tersambung ke WiFi/hotspot yang sama. Setiap perangkat memakai lisensinya sendiri.")
    }

    /**
     * No font size is set, so this label takes the default text style size, unlike the 13sp labels
     * below.
     */
    internal val restartLabel: @Composable RowScope.() -> Unit = {
        Text("Jalankan Ulang", color = PosColor.primary)
    }

    internal val serverSettingsOwnerOnlyNote: @Composable LazyItemScope.() -> Unit = { // Pengaturan server (ganti kode, berhenti jadi server, sinkron ulang) hanya bisa diubah akun owner.
        Note("Pengaturan server (ganti kode, berhenti jadi server, sinkron ulang) hanya bisa diubah akun owner.")
    }

    /**
     * Ink color at 13sp keeps this as a neutral action next to the red and primary labels.
     */
    internal val changeCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Ganti Kode", color = PosColor.ink, fontSize = 13.sp)
    }

    /**
     * Red text sets this action apart from the neutral and primary labels around it.
     */
    internal val stopServerLabel: @Composable RowScope.() -> Unit = {
        Text("Berhenti Jadi Server", color = PosColor.red, fontSize = 13.sp)
    }

    internal val resyncAllLabel: @Composable RowScope.() -> Unit = {
        Text("Sinkron Ulang Semua Kasir", color = PosColor.primary, fontSize = 13.sp)
    }

    internal val serverDataNote: @Composable LazyItemScope.() -> Unit = { // Produk, harga, stok, promo, pelanggan & pengguna dikelola di perangkat ini dan otomatis terkirim ke kasir. Penjualan kasir masuk ke laporan perangkat ini (Laporan → Penjualan per Kasir).
        Note("Produk, harga, stok, promo, pelanggan & pengguna dikelola di perangkat ini dan otomatis terkirim ke kasir. Penjualan kasir masuk ke laporan perangkat ini (Laporan → Penjualan per Kasir).")
    }

    internal val keepServerOpenNote: @Composable LazyItemScope.() -> Unit = { // Biarkan aplikasi ini tetap terbuka atau di latar belakang dan perangkat tetap dicas. Notifikasi "Server Multi Kasir aktif" menandakan server berjalan.
        Note("Biarkan aplikasi ini tetap terbuka atau di latar belakang dan perangkat tetap dicas. Notifikasi \"Server Multi Kasir aktif\" menandakan server berjalan.")
    }

    /**
     * White text is readable only on a filled background provided by whatever hosts this content.
     */
    internal val syncNowLabel: @Composable RowScope.() -> Unit = {
        Text("Sinkron Sekarang", color = Color.White, fontSize = 13.sp)
    }

    internal val testConnectionLabel: @Composable RowScope.() -> Unit = {
        Text("Tes Koneksi", color = PosColor.primary, fontSize = 13.sp)
    }

    internal val autoSyncNote: @Composable LazyItemScope.() -> Unit = { // Sinkron otomatis tiap 10 detik. Saat server tidak terjangkau, kasir tetap bisa berjualan tunai/non tunai — transaksi dikirim begitu tersambung lagi. Pembayaran saldo, poin, kasbon dan top-up saldo pelanggan wajib tersambung ke server.
        Note("Sinkron otomatis tiap 10 detik. Saat server tidak terjangkau, kasir tetap bisa berjualan tunai/non tunai — transaksi dikirim begitu tersambung lagi. Pembayaran saldo, poin, kasbon dan top-up saldo pelanggan wajib tersambung ke server.")
    }

    internal val hiddenMenusNote: @Composable LazyItemScope.() -> Unit = { // Di perangkat kasir, menu pengelolaan (produk, stok, promo, pembelian, pengguna, keuangan) disembunyikan — kelola dari perangkat server.
        Note("Di perangkat kasir, menu pengelolaan (produk, stok, promo, pembelian, pengguna, keuangan) disembunyikan — kelola dari perangkat server.")
    }

    internal val disconnectLabel: @Composable RowScope.() -> Unit = {
        Text("Putuskan dari Server", color = PosColor.red)
    }

    /**
     * Emits no UI, so any slot given this value renders empty.
     */
    internal val emptySlot: @Composable () -> Unit = {
    }

    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text("OK", color = PosColor.primary)
    }

    /**
     * Bold ink text with no RowScope receiver, so it fits a title slot rather than a button row.
     */
    internal val multiKasirTitle: @Composable () -> Unit = {
        Text("Multi Kasir", color = PosColor.ink, fontWeight = FontWeight.Bold)
    }

    /**
     * Bold primary text marks the confirming action, while pairingCancelLabel and confirmCancelLabel use muted ink.
     */
    internal val connectLabel: @Composable RowScope.() -> Unit = {
        Text("Sambungkan", color = PosColor.primary, fontWeight = FontWeight.Bold)
    }

    internal val pairingCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Batal", color = PosColor.mutedInk)
    }

    /**
     * Same content as pairingCancelLabel but a separate value, so editing one leaves the other unchanged.
     */
    internal val confirmCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Batal", color = PosColor.mutedInk)
    }
}

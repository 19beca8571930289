/*
 * Shows pairing instructions and a QR code that a cashier device scans to join this server. The
 * first local address, token, store name and own id form a PairingInfo, whose QR text is drawn as
 * an image. If there is no address, only a red prompt to join WiFi or a hotspot appears.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lantalin.pos.data.print.QrGen
import net.lantalin.pos.sync.PairingInfo
import net.lantalin.pos.sync.SyncService
import net.lantalin.pos.ui.theme.PosColor

@Suppress("ktlint:standard:function-naming")
@Composable
internal fun PairingQrContent(
    ips: MutableState<List<String>>,
    token: MutableState<String>,
    storeName: MutableState<String>,
    selfId: MutableState<String>
) {
    // Only the first address is used; an empty list gives null and selects the warning branch.
    val ip = ips.value.firstOrNull()
    if (ip == null) {
        Text(
            "Perangkat ini belum tersambung ke WiFi/hotspot. Sambungkan dulu agar kasir bisa terhubung.",
            fontSize = 12.sp,
            color = PosColor.red
        )
    } else {
        Text(
            "Di perangkat kasir: Akun → Multi Kasir → Scan QR Server, lalu arahkan ke QR ini.",
            fontSize = 12.sp,
            color = PosColor.mutedInk
        )
        val pairUrl = PairingInfo(
            url = "http://$ip:${SyncService.PORT}",
            token = token.value,
            storeName = storeName.value,
            serverId = selfId.value,
        ).toQrText()
        // Keyed on pairUrl, the bitmap is regenerated only when the address, token, name or id
        // changes, not on every recomposition.
        val bmp = remember(pairUrl) { QrGen.qr(pairUrl, 512) }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A null result from QrGen.qr leaves the centered box empty, while the instructions
            // and address text still show.
            bmp?.let {
                Image(
                    it.asImageBitmap(),
                    "QR pairing",
                    modifier = Modifier.size(230.dp)
                )
            }
        }
        Text(
            "Alamat: $ip:${SyncService.PORT}",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = PosColor.ink
        )
    }
}

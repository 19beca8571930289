/*
 * Builds the kasir device card from three caller-held states. The link status drives the
 * connected/connecting row, the client config supplies the server name and URL, and now is
 * compared with lastOkAt to show how long ago the link last succeeded. Reading these states here
 * makes the card recompose whenever any of them changes.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import net.lantalin.pos.sync.ClientConfig
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.ui.theme.PosColor

/**
 * Kartu "Perangkat ini: Kasir": status sambungan ke server, alamat server
 * dan kapan terakhir tersambung.
 */
@Composable
internal fun LazyItemScope.DeviceCard(
    link: State<SyncHub.LinkStatus>,
    client: MutableState<ClientConfig?>,
    now: MutableState<Long>,
) {
    Card("Perangkat ini: Kasir") {
        val connected = link.value.connected
        // Without a client config, the label reads "Tersambung ke server".
        val serverName = client.value?.serverName ?: "server"
        val okText = "Tersambung ke $serverName"
        val error = link.value.error
        // When not connected, the link's error text is shown if there is one, otherwise a
        // connecting notice.
        val notOkText = error ?: "Menghubungkan ke server…"
        StatusRow(connected, okText, notOkText)

        // Di mana kasir ini tersambung & kapan terakhir OK
        val url = client.value?.url ?: "-"
        val lastOkAt = link.value.lastOkAt
        // With no lastOkAt the tail is empty, so the text is only "Server: <url>", or "Server: -"
        // when there is no config.
        val tail = if (lastOkAt != null) {
            // This only refreshes when the caller updates now, for example on a timer.
            val d = ago(now.value, lastOkAt)
            "\nTerakhir tersambung: $d"
        } else {
            ""
        }
        Text(
            text = "Server: $url$tail",
            color = PosColor.mutedInk,
            fontSize = 12.sp
        )
    }
}

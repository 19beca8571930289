/*
 * Places PairingQrContent in a Card titled "Sambungkan Kasir", forwarding the four mutable states
 * unchanged so the QR follows their current values.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:function-naming")
@Composable
fun LazyItemScope.PairingCard(
    ips: MutableState<List<String>>,
    token: MutableState<String>,
    storeName: MutableState<String>,
    selfId: MutableState<String>
) {
    Card("Sambungkan Kasir") { PairingQrContent(ips, token, storeName, selfId) }
}

/*
 * Sends a hello to the scanned server with this device's id, name and app version, and shows a
 * busy banner during the call. Busy is cleared before the result is read.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import androidx.compose.runtime.MutableState
import net.lantalin.pos.sync.HelloResult
import net.lantalin.pos.sync.NetUtil
import net.lantalin.pos.sync.PairingInfo
import net.lantalin.pos.sync.SyncClient

// Hello ke alamat hasil scan → tampilkan konfirmasi nama toko dulu.
internal suspend fun scanHello(
    info: PairingInfo,
    ctx: Context,
    busy: MutableState<Boolean>,
    busyText: MutableState<String>,
    selfId: MutableState<String>,
    pending: MutableState<Pair<PairingInfo, String>?>,
    message: MutableState<String?>
) {
    busy.value = true
    busyText.value = "Menghubungi server…"
    val r = SyncClient.hello(
        info.url, info.token, selfId.value,
        NetUtil.deviceName(), NetUtil.appVersion(ctx), 25
    )
    busy.value = false
    // Ok stores the scanned info with the server's store name as pending, for a later confirm or
    // dismiss. Fail only shows the returned message.
    when (r) {
        is HelloResult.Ok -> pending.value = info to r.info.storeName
        is HelloResult.Fail -> message.value = r.message
    }
}

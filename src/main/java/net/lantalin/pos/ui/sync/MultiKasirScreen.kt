/*
 * The Multi Kasir screen. It loads the stored role, client config, token, store name and device
 * id, then shows one of three lists: standalone (role options), server (status, pairing QR,
 * connected cashiers, owner-only server actions) or cashier (link status, sync card, disconnect).
 * The pieces beside this file draw the cards and run the actions; the dialogs here show busy work,
 * messages, the scanned store to confirm, and the confirmations of the server actions. Becoming a
 * server needs the full licence.
 */
package net.lantalin.pos.ui.sync

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.license.LicenseController
import net.lantalin.pos.license.LicenseState
import net.lantalin.pos.sync.ClientConfig
import net.lantalin.pos.sync.NetUtil
import net.lantalin.pos.sync.PairingInfo
import net.lantalin.pos.sync.SyncEngine
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.sync.SyncService
import net.lantalin.pos.sync.SyncSettings
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor
import net.lantalin.pos.ui.sync.MultiKasirScreenSingletons as S

/** Multi Kasir: pilih peran perangkat (mandiri / server / kasir) dan kelola sambungannya. */
@Composable
fun MultiKasirScreen(repo: PosRepository, isOwner: Boolean, onBack: () -> Unit) {
    // The context is used to start and stop SyncService and is passed on to the scan, server and
    // pairing actions.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no key, so the settings object is created once per entry into composition and
    // is not rebuilt if repo changes.
    val settings = remember { SyncSettings(repo) }
    // The first frame shows SyncHub's current role. The stored role replaces it once the loading
    // effect below runs.
    val role = remember { mutableStateOf(SyncHub.role.value) }
    val client = remember { mutableStateOf<ClientConfig?>(null) }
    val token = remember { mutableStateOf("") }
    val storeName = remember { mutableStateOf("") }
    val selfId = remember { mutableStateOf("") }
    // The local IP addresses are read once, when the screen enters composition, and are not
    // refreshed while it stays open.
    val ips = remember { mutableStateOf(NetUtil.localIps()) }
    val busy = remember { mutableStateOf(false) }
    val busyText = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<String?>(null) }
    // Holds the scanned pairing info together with the store name. A non-null value shows the
    // connect confirmation, and clearing it hides it.
    val pending = remember { mutableStateOf<Pair<PairingInfo, String>?>(null) }
    val confirmRegen = remember { mutableStateOf(false) }
    val confirmStopServer = remember { mutableStateOf(false) }
    val confirmResync = remember { mutableStateOf(false) }
    val confirmLeave = remember { mutableStateOf(false) }
    // Every "ago" label is computed from this value rather than the live clock, so the labels only
    // change when it ticks.
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    // These hub flows are collected as state, so link, server and client changes from the sync
    // side recompose the screen directly.
    val link = SyncHub.link.collectAsState()
    val running = SyncHub.serverRunning.collectAsState()
    val serverErr = SyncHub.serverError.collectAsState()
    val clients = SyncHub.clients.collectAsState()
    val license = LicenseController.state.collectAsState()

    // Keyed on Unit, this runs once per entry into composition. The role is loaded first because
    // the token is only fetched when the stored role is SERVER.
    LaunchedEffect(Unit) {
        role.value = settings.role()
        client.value = settings.clientConfig()
        storeName.value = repo.storeName()
        selfId.value = repo.device().id
        if (role.value == SyncRole.SERVER) token.value = settings.serverToken()
    }
    // "Terakhir tersambung" dan "diperbarui" dihitung ulang tiap 5 detik.
    LaunchedEffect(Unit) { while (true) { delay(5_000); now.value = System.currentTimeMillis() } }

    // This is the permission launcher that becomeServer uses on API 33 and above. What happens
    // with the result is left to NotifPermissionCallback.
    val notifPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), NotifPermissionCallback)
    // Hasil scan QR server → hello ke alamatnya → konfirmasi nama toko.
    val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { r ->
        val text = r.contents ?: return@rememberLauncherForActivityResult
        // A cancelled scan leaves contents null and returns before this point. Text that
        // PairingInfo.parse does not accept shows an error. Otherwise scanHello runs in the
        // screen's scope with the states it may update, including pending.
        val info = PairingInfo.parse(text)
        if (info == null) message.value = "QR ini bukan QR Multi Kasir dari perangkat server."
        else scope.launch { scanHello(info, ctx, busy, busyText, selfId, pending, message) }
    }

    Scaffold(containerColor = PosColor.bg, topBar = { AppHeader("Multi Kasir", onBack) }) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Only one of the three role layouts is built at a time, and switching role.value
            // swaps the whole list.
            when (role.value) {
                SyncRole.STANDALONE -> {
                    item(content = S.standaloneCard)
                    // The licence is checked here as a plain Boolean and passed along. The value
                    // ServerRoleItem returns is invoked with the item scope.
                    if (isOwner) item {
                        ServerRoleItem(license.value is LicenseState.Full, LICENSE_MSG, ctx, notifPerm, scope, message,
                            settings, repo, busy, busyText, token, role)(this)
                    }
                    else item(content = S.cashierConnectOnlyNote)
                    // The cashier option gets the scan launcher, which drives the pairing flow
                    // above.
                    item { ClientRoleOption(scanLauncher) }
                    item(content = S.sameWifiNote)
                }
                SyncRole.SERVER -> {
                    item { ServerCard(running, serverErr, ctx) }
                    // The restart button appears only while the server is running. It stops the
                    // service before starting it again, in that order.
                    if (running.value) item {
                        OutlinedButton(
                            onClick = { SyncService.stop(ctx); SyncService.start(ctx) },
                            shape = RoundedCornerShape(10.dp), content = S.restartLabel
                        )
                    }
                    item { PairingCard(ips, token, storeName, selfId) }
                    // The card lists each connected cashier from the hub's map. For example, with
                    // now minus lastSeen equal to 125000 ms, ago gives "2 menit lalu".
                    if (clients.value.isNotEmpty()) item {
                        Card("Kasir tersambung (${clients.value.size})") {
                            clients.value.values.forEach {
                                SyncLine("${it.name} · ${it.ip}", ago(now.value, it.lastSeen))
                            }
                        }
                    }
                    // Regenerating the code, stopping the server and resyncing are only offered to
                    // the owner.
                    if (isOwner) {
                        item { RegenStopButtons(confirmRegen, confirmStopServer) }
                        item { ResyncButton(confirmResync) }
                    } else item(content = S.serverSettingsOwnerOnlyNote)
                    item(content = S.serverDataNote)
                    item(content = S.keepServerOpenNote)
                }
                SyncRole.CLIENT -> {
                    item { DeviceCard(link, client, now) }
                    item { MultiKasirSyncItem(link, now, scope, busy, busyText, message, ctx, repo) }
                    item(content = S.autoSyncNote)
                    item(content = S.hiddenMenusNote)
                    // Disconnecting takes two steps. The first button only sets confirmLeave, and
                    // the confirm and cancel buttons replace it.
                    if (!confirmLeave.value) item {
                        OutlinedButton(
                            onClick = ConfirmLeaveOn(confirmLeave), modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp), content = S.disconnectLabel
                        )
                    } else {
                        item {
                            Button(
                                onClick = {
                                    scope.launch {
                                        // confirmLeave is reset only after LeaveServerAction
                                        // returns, so the confirm buttons stay visible while it
                                        // runs.
                                        LeaveServerAction(repo, settings, message, client, role)()
                                        confirmLeave.value = false
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                                content = { ConfirmYesLabel("Ya, Putuskan")(this) }
                            )
                        }
                        item { ConfirmLeaveButton(confirmLeave) }
                    }
                }
            }
        }
    }

    // These dialogs are composed after the Scaffold so they draw over it. Each one appears only
    // while its flag is true.
    ConfirmAction(confirmRegen, "Ganti kode pairing? Kasir yang sudah tersambung harus scan ulang QR.", "Ganti", scope) {
        refreshToken(settings, ctx, token, running)
    }
    // Becoming standalone is passed in as a ready-made suspend action that gets context, repo,
    // settings and the role state.
    ConfirmAction(confirmStopServer, "Berhenti jadi server? Kasir tidak bisa sinkron lagi.", "Berhenti", scope,
        BecomeStandaloneAction(ctx, repo, settings, role))
    ConfirmAction(confirmResync, "Kirim ulang semua data ke semua kasir?", "Sinkron Ulang", scope,
        ResyncAction(busy, busyText, repo, message))
    // The pair is destructured into the pairing info and the store name returned by scanHello.
    // Both buttons are built from the same pending state.
    pending.value?.let { (info, store) ->
        AlertDialog(
            onDismissRequest = DismissPairingAction(pending),
            title = S.multiKasirTitle,
            text = { Text("Sambungkan perangkat ini ke server \"$store\"?") },
            confirmButton = {
                TextButton(ConfirmPairingAction(scope, pending, info, store, settings, ctx, repo, client, role,
                    busy, busyText, message), content = S.connectLabel)
            },
            dismissButton = { TextButton(DismissPairingAction(pending), content = S.pairingCancelLabel) },
        )
    }
    // One dialog shows every message set on this screen, including failures from becomeServer.
    // Closing it clears the message.
    message.value?.let {
        AlertDialog(
            onDismissRequest = ClearMessageAction(message),
            title = S.multiKasirTitle,
            text = { Text(it) },
            confirmButton = { TextButton(ClearMessageAction(message), content = S.okLabel) },
        )
    }
    // Visibility depends only on busy, and the dismiss handler is not given that state, so the
    // dialog stays until the running work sets busy back to false.
    if (busy.value) AlertDialog(
        onDismissRequest = EmptyAction,
        confirmButton = S.emptySlot,
        title = S.multiKasirTitle,
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = PosColor.primary)
                Text(busyText.value)
            }
        },
    )
}

/**
 * becomeServer shows this text instead of doing any setup when the licence is not full.
 */
private const val LICENSE_MSG =
    "Menjadikan perangkat ini Server Multi Kasir butuh lisensi penuh. Aktifkan di menu Lisensi & Aktivasi."

/** Dialog konfirmasi aksi server; [action] berjalan di [scope] setelah "ya". */
@Composable
private fun ConfirmAction(
    open: MutableState<Boolean>, text: String, yes: String, scope: CoroutineScope, action: suspend () -> Unit
) {
    // Returning early when the flag is false means the dialog is not composed at all.
    if (!open.value) return
    // Confirming closes the dialog before launching the action, so it disappears while a slow
    // action is still running. The action runs in the screen's remembered scope, which is
    // cancelled when the screen leaves composition.
    AlertDialog(
        onDismissRequest = { open.value = false },
        text = { Text(text) },
        confirmButton = { TextButton({ open.value = false; scope.launch { action() } }, content = { ConfirmYesLabel(yes)(this) }) },
        dismissButton = { TextButton({ open.value = false }, content = S.confirmCancelLabel) },
    )
}

/**
 * Jadikan perangkat ini server: hanya dengan lisensi penuh; minta izin notifikasi, siapkan antrean
 * sinkron, simpan peran, lalu jalankan [SyncService].
 */
internal fun becomeServer(
    licensed: Boolean,
    licenseMsg: String,
    ctx: Context,
    notifPerm: ManagedActivityResultLauncher<String, Boolean>,
    coroutineScope: CoroutineScope,
    messageState: MutableState<String?>,
    settings: SyncSettings,
    repo: PosRepository,
    busyState: MutableState<Boolean>,
    busyTextState: MutableState<String>,
    tokenState: MutableState<String>,
    roleState: MutableState<SyncRole>,
) {
    // Without a full licence, only the message is set, with no permission request and no setup.
    if (!licensed) { messageState.value = licenseMsg; return }
    // POST_NOTIFICATIONS is a runtime permission from API 33. launch does not wait for the answer,
    // so the setup below goes ahead whether or not it is granted.
    if (Build.VERSION.SDK_INT >= 33) notifPerm.launch(Manifest.permission.POST_NOTIFICATIONS)
    // Setup is ordered: prepare the server data, save the role, read the token, update the screen
    // role, then start the service. If a step throws, the steps after it are skipped, but the ones
    // already done stay in effect.
    coroutineScope.launch {
        busyState.value = true
        busyTextState.value = "Menyiapkan server…"
        try {
            SyncEngine.prepareServer(repo)
            settings.setRole(SyncRole.SERVER)
            // The token is read only after the SERVER role is saved, matching the loading effect,
            // which also fetches the token only for that role.
            tokenState.value = settings.serverToken()
            roleState.value = SyncRole.SERVER
            SyncService.start(ctx)
        } catch (e: Exception) {
            messageState.value = "Gagal: ${e.message}"
        }
        // busy is cleared after the try/catch, so the progress dialog closes both on success and
        // on a caught failure.
        busyState.value = false
    }
}

/** Kartu putih berjudul, isi di bawahnya. */
@Composable
internal fun Card(title: String, content: @Composable () -> Unit) {
    // Card is the shared white rounded container used by the cards on this screen, with the title
    // drawn above the content.
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(title, color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
internal fun Note(text: String) {
    // Note is small muted text, slightly inset horizontally, used for hints below the cards.
    Text(text, color = PosColor.mutedInk, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 4.dp))
}

/** Titik hijau + [okText] bila [ok], titik merah + [notOkText] bila tidak. */
@Composable
internal fun StatusRow(ok: Boolean, okText: String, notOkText: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The dot and the text follow the same flag: primary colour when ok is true, red
        // otherwise.
        Box(Modifier.size(10.dp).background(if (ok) PosColor.primary else PosColor.red, CircleShape))
        Text(if (ok) okText else notOkText, color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun SyncLine(label: String, value: String, warn: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        // weight(1f) gives the label all the space left over, which pushes the value to the right
        // edge.
        Text(label, color = PosColor.mutedInk, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(value, color = if (warn) PosColor.red else PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Selang waktu dari [then] ke [now] (milidetik) sebagai teks: "baru saja", "5 menit lalu", … */
internal fun ago(now: Long, then: Long): String {
    // coerceAtLeast(0) turns a then that is later than now into 0, so it reads "baru saja".
    // Integer division rounds down: 3599 s gives "59 menit lalu", and 7199 s gives "1 jam lalu".
    val s = (now - then).coerceAtLeast(0) / 1000
    return when {
        s < 60 -> "baru saja"
        s < 3600 -> "${s / 60} menit lalu"
        s < 86400 -> "${s / 3600} jam lalu"
        else -> "${s / 86400} hari lalu"
    }
}

/** Kartu pilihan peran: ikon, judul, keterangan, dan satu tombol. */
@Composable
internal fun RoleOption(icon: ImageVector, title: String, desc: String, buttonLabel: String, onClick: () -> Unit) {
    // The layout matches Card's white rounded column, but with an icon row and a full-width action
    // button instead of free content.
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = PosColor.primary)
            Text(title, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Text(desc, color = PosColor.mutedInk, fontSize = 12.sp)
        Button(
            onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)
        ) { Text(buttonLabel, fontWeight = FontWeight.Bold) }
    }
}

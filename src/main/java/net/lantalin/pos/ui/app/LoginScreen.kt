/*
 * Runs a two-phase login screen: first choose a user from a list, then enter a numeric PIN for
 * that user. All state lives in the `LoginScreen` locals `selected` and `pin`. Taps on `PinPad`
 * and physical key presses both go through the same `onDigit`, `onBackPin` and `onOkPin` lambdas,
 * so the length and submit rules are the same for both. A finished PIN goes to `onSubmit` with the
 * user id. The caller reports a rejection back through `error`, which clears the PIN and stays
 * shown until the next digit calls `onClearError`. The layout is either the user list, a two-column landscape PIN
 * view or a single portrait column.
 */
package net.lantalin.pos.ui.app

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.ui.theme.PosColor

/** Layar login: pilih pengguna lalu ketik PIN numerik. */
@Composable
fun LoginScreen(
    storeName: String,
    users: List<UserEntity>,
    error: String?,
    onSubmit: (userId: String, pin: String) -> Unit,
    onClearError: () -> Unit,
) {
    // A null value means phase one, the user list; any non-null value shows PIN entry for that
    // user.
    val selectedState = remember { mutableStateOf<UserEntity?>(null) }
    var selected by selectedState
    var pin by remember { mutableStateOf("") }

    // Keyed on `error`, so it runs each time the value changes. A non-null error wipes the typed
    // digits so the user starts the PIN over.
    LaunchedEffect(error) {
        if (error != null) {
            pin = ""
        }
    }
    // With exactly one user the list phase is skipped. `ChangeUser` is only drawn when `users.size
    // > 1`, so in this case there is no way back to the list.
    LaunchedEffect(users) {
        if (users.size == 1 && selected == null) selected = users.first()
    }

    // Digits are ignored until a user is chosen and once six are typed, and the sixth digit
    // submits at once. For example, `"12345"` plus `"6"` becomes `"123456"` and calls
    // `onSubmit(u.id, "123456")`.
    val onDigit: (String) -> Unit = { d ->
        val u = selected
        if (u != null && pin.length < 6) {
            // The first digit after a rejection clears the stale error.
            if (error != null) onClearError()
            pin += d
            if (pin.length == 6) onSubmit(u.id, pin)
        }
    }
    // `dropLast` on an empty string returns an empty string, so backspace with no digits does
    // nothing.
    val onBackPin: () -> Unit = { pin = pin.dropLast(1) }
    // Shorter PINs need an explicit OK: with `"1234"` or `"12345"` OK submits, while with `"123"`
    // it is ignored.
    val onOkPin: () -> Unit = {
        val u = selected
        if (u != null && pin.length >= 4) onSubmit(u.id, pin)
    }
    // Terima keypad fisik: angka, Backspace/Delete, dan Enter.
    val onKeyPin: (KeyEvent) -> Boolean = { ev ->
        if (ev.type != KeyEventType.KeyDown) false else {
            // For keys with no character, such as Backspace or Enter, `unicodeChar` is 0, which
            // falls outside `'0'..'9'`, so those keys reach the `Key` checks below.
            val ch = ev.nativeKeyEvent.unicodeChar.toChar()
            // Returning `true` consumes the event. Only `KeyDown` is handled, so one press is not
            // counted again on its `KeyUp`.
            when {
                ch in '0'..'9' -> { onDigit(ch.toString()); true }
                ev.key == Key.Backspace || ev.key == Key.Delete -> { onBackPin(); true }
                ev.key == Key.Enter || ev.key == Key.NumPadEnter -> { onOkPin(); true }
                else -> false
            }
        }
    }
    // A single requester is shared by both PIN layouts; only the one on screen attaches it to its
    // root container.
    val pinRequester = remember { FocusRequester() }

    // Minta fokus input PIN setiap pengguna terpilih berubah.
    LaunchedEffect(selected, LocalConfiguration.current.orientation) {
        // `runCatching` absorbs the exception that `requestFocus` throws if the requester is not
        // attached to a laid-out node yet. Without focus, the container's key handler gets no
        // physical key events.
        if (selected != null) {
            runCatching { pinRequester.requestFocus() }
        }
    }

    // Read through `LocalConfiguration`, so rotating the device recomposes this screen into the
    // other PIN layout.
    val isLandscape = LocalConfiguration.current.orientation ==
        Configuration.ORIENTATION_LANDSCAPE

    // Fase 1 — pilih pengguna: logo + daftar pengguna.
    if (selected == null) {
        // This phase returns early, so nothing below runs while no user is chosen.
        Column(
            modifier = Modifier.fillMaxSize().background(PosColor.bg).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Logo(180)
            Spacer(Modifier.height(8.dp))
            Text(
                storeName.ifBlank { "LantaLin" }, color = PosColor.ink,
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(20.dp))
            Text("Pilih Pengguna", color = PosColor.muted, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying rows by user id keeps each row's identity stable when the list changes. A
                // tap sets `selected`, which switches to phase two and triggers the focus effect.
                items(users.size, LoginUserKeyAt(LoginUserKey, users), LoginUserContentTypeAt(NoLoginUserContentType, users)) {
                    with(LoginUserItem(users, selectedState)) { invoke(it) }
                }
            }
        }
        return
    }

    // Not null here, because the null case returned above.
    val u = selected!!

    // Fase 2 — ketik PIN. Landscape: 2 kolom (info kiri, keypad kanan).
    if (isLandscape) {
        // `focusRequester` comes before `focusable` so the requester targets this focusable node.
        // `onPreviewKeyEvent` on the same container then sees keys while it holds focus.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(PosColor.bg)
                .padding(horizontal = 24.dp, vertical = 12.dp)
                .focusRequester(pinRequester)
                .focusable()
                .onPreviewKeyEvent(onKeyPin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Logo(150)
                Spacer(Modifier.height(6.dp))
                Text(
                    storeName.ifBlank { "LantaLin" }, color = PosColor.ink,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(14.dp))
                if (users.size > 1) {
                    // The PIN is cleared together with the user so typed digits never carry over
                    // to another account.
                    ChangeUser { selected = null; pin = "" }
                    Spacer(Modifier.height(8.dp))
                }
                Avatar(u.name, size = 48)
                Spacer(Modifier.height(6.dp))
                Text(u.name, color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(roleLabel(u.role), color = PosColor.muted, fontSize = 11.sp)
                Spacer(Modifier.height(16.dp))
                // Shows progress only; the digits themselves are never drawn.
                PinDots(pin)
                if (error != null) {
                    Spacer(Modifier.height(10.dp))
                    Text(error, color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // Smaller keys and gaps than `PinPad`'s defaults of 72, 18 and 14 so the pad fits
                // the landscape height.
                PinPad(onDigit = onDigit, onBackspace = onBackPin, onOk = onOkPin,
                    keySize = 60, colGap = 14, rowGap = 10)
            }
        }
        return
    }

    // Portrait — kolom tunggal (logo → user → PIN → keypad).
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PosColor.bg)
            .padding(24.dp)
            .focusRequester(pinRequester)
            .focusable()
            .onPreviewKeyEvent(onKeyPin),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Same content as the landscape left column, at slightly larger sizes, with the pad below
        // at default size.
        Logo(180)
        Spacer(Modifier.height(8.dp))
        Text(
            storeName.ifBlank { "LantaLin" }, color = PosColor.ink,
            fontSize = 16.sp, fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(20.dp))
        if (users.size > 1) {
            ChangeUser { selected = null; pin = "" }
            Spacer(Modifier.height(8.dp))
        }
        Avatar(u.name, size = 52)
        Spacer(Modifier.height(8.dp))
        Text(u.name, color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(roleLabel(u.role), color = PosColor.muted, fontSize = 11.sp)
        Spacer(Modifier.height(18.dp))
        PinDots(pin)
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            Text(error, color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(24.dp))
        // Uses the default key sizes because portrait has room for the larger pad.
        PinPad(onDigit = onDigit, onBackspace = onBackPin, onOk = onOkPin)
    }
}

@Composable
private fun PinDots(pin: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Always six dots, matching the six-digit cap in `onDigit`. With `pin = "123"`, dots 0 to
        // 2 use `primary` and dots 3 to 5 stay grey.
        repeat(6) { i ->
            Box(
                modifier = Modifier.size(16.dp).background(
                    if (i < pin.length) PosColor.primary else Color(0xFFD1D5DB),
                    shape = CircleShape,
                ),
            )
        }
    }
}

@Composable
private fun ChangeUser(onClick: () -> Unit) {
    Row(
        modifier = Modifier.clickable { onClick() }.padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description marks the arrow as decorative; the text next to it gives the
        // meaning.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(16.dp), tint = PosColor.mutedInk)
        Spacer(Modifier.width(4.dp))
        Text("Ganti pengguna", color = PosColor.mutedInk, fontSize = 12.sp)
    }
}

@Composable
internal fun UserRow(user: UserEntity, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White, RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is smaller here than on the PIN screen because rows are stacked in a list.
        Avatar(user.name, size = 40)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(user.name, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(roleLabel(user.role), color = PosColor.muted, fontSize = 11.sp)
        }
    }
}

@Composable
private fun Avatar(name: String, size: Int) {
    Box(
        modifier = Modifier.size(size.dp).background(PosColor.primarySoft, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the uppercased first character of the name; an empty name gives an empty circle.
        // The font scales with the circle: size 48 gives 20sp, size 40 gives about 16.7sp.
        Text(
            name.take(1).uppercase(), color = PosColor.primary,
            fontSize = (size / 2.4).sp, fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Every role other than exactly `"owner"`, including an empty string or different letter case, is
 * labelled `"Kasir"`.
 */
private fun roleLabel(role: String) = if (role == "owner") "Owner" else "Kasir"

@Composable
private fun PinPad(
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit,
    onOk: () -> Unit,
    keySize: Int = 72,
    colGap: Int = 18,
    rowGap: Int = 14,
) {
    // The grid mirrors a phone keypad. `"<"` and `"OK"` are control labels, and every other label
    // is passed to `onDigit` as the digit itself.
    val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("<", "0", "OK"))
    Column(verticalArrangement = Arrangement.spacedBy(rowGap.dp)) {
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(colGap.dp)) {
                row.forEach { key ->
                    Box(
                        modifier = Modifier
                            .size(keySize.dp)
                            .clip(CircleShape)
                            .background(
                                when (key) {
                                    "OK" -> PosColor.primary
                                    "<" -> Color.Transparent
                                    else -> Color.White
                                },
                                CircleShape,
                            )
                            .clickable {
                                // Dispatches on the same labels used for colour and text, so
                                // renaming a control label must be done in all three places.
                                when (key) {
                                    "<" -> onBackspace()
                                    "OK" -> onOk()
                                    else -> onDigit(key)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The `"<"` key is drawn with an erase glyph, while its label stays `"<"`
                        // for dispatch.
                        Text(
                            if (key == "<") "⌫" else key,
                            color = if (key == "OK") Color.White else if (key == "<") PosColor.mutedInk else PosColor.ink,
                            fontSize = if (key == "OK") 16.sp else 24.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}
